/*
 * Holds the data attached to a physics body, parsed from a name string. create builds a new
 * instance from a name of the form kind:spec or kind:spec:period, for the rotating, static,
 * pattern and projectile kinds. copy duplicates an instance and, by kind, loads a rotating or
 * static texture or marks it as a pattern. A static counter tallies every instance either method
 * makes.
 */
package com.renrolia.truckracing;

import unnamed.BodyData;
import unnamed.Component;
import unnamed.RotatingSprite;
import unnamed.Sprite2D;

public final class SurfaceSpec
  implements BodyData
{
  private String spec = "";

  public String name = "";
  private boolean pattern = false;
  private int layer = -1;
  private int period = -1;
  private Component precomputedTexture = null;
  private static int instanceCount = 0;

  /**
   * The receiver only acts as a factory, and the flags become the new instance's layer. For
   * example "rotating:wheel:12" gives spec "wheel" and period 12. A name with none of the four
   * prefixes keeps an empty spec and period -1, and a non-numeric third part throws
   * NumberFormatException.
   */
  public final BodyData create(String spec, int flags) {
    SurfaceSpec surfaceSpec = new SurfaceSpec();
    surfaceSpec.layer = flags;
    instanceCount++;

    surfaceSpec.name = spec;
    if ((surfaceSpec.name.startsWith("rotating:")) || (surfaceSpec.name.startsWith("static:")) || (surfaceSpec.name.startsWith("pattern:")) || (surfaceSpec.name.startsWith("projectile:")))
    {
      String[] parts = GameData.splitString(surfaceSpec.name, ":");
      surfaceSpec.spec = parts[1];
      if (parts.length > 2) surfaceSpec.period = Integer.parseInt(parts[2]);
    }

    return surfaceSpec;
  }

  public final BodyData copy()
  {
    SurfaceSpec surfaceSpec = new SurfaceSpec();
    surfaceSpec.spec = this.spec;
    surfaceSpec.name = this.name;
    instanceCount++;

    surfaceSpec.layer = this.layer;
    surfaceSpec.pattern = this.pattern;
    surfaceSpec.period = this.period;

    // A texture is loaded only when this instance holds none, and the kind test matches the prefix
    // without its colon.
    if (this.precomputedTexture == null) {
      if (this.name.startsWith("rotating")) {
        RotatingSprite preTexture = new RotatingSprite(new StringBuffer().append(this.spec).append("precomputed9").toString(), this.spec, 9);

        // keep the texture only when its image could be loaded
        surfaceSpec.precomputedTexture = preTexture.frame.texture.image == null ? null : preTexture;
      } else if (this.name.startsWith("static")) {
        surfaceSpec.precomputedTexture = Sprite2D.fromUrl(this.spec);
      } else if (this.name.startsWith("pattern")) {
        surfaceSpec.pattern = true;
      }
    }
    return surfaceSpec;
  }
}
