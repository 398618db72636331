/*
 * A Routine that, when run, enables rendering of the stored mesh panel, evicts that panel's mesh
 * from Model3DCache by its name and index, then enables rendering of the light overlay.
 */
package com.renrolia.truckracing;

import unnamed.LightNode;
import unnamed.MeshNode;
import unnamed.Model3DCache;
import unnamed.Routine;

final class DismissAction implements Routine
{
  private final MeshNode	panel;
  private final LightNode	overlay;

  DismissAction( RaceScreen this_raceScreen, MeshNode panel_, LightNode overlay_ )
  {
    this.panel = panel_;
    this.overlay = overlay_;
  }

  public final void run()
  {
    panel.setRenderingEnabled( true );
    Model3DCache.evict( panel.meshName, panel.meshIndex );
    overlay.setRenderingEnabled( true );
  }

} // end final class DismissAction
