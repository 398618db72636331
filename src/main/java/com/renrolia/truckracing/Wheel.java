/*
 * A truck's wheel mesh that also serves as a road probe. Each frame the truck places wheelPosition
 * at a chassis corner, then updateContact finds the road triangle below and sets the height, and
 * clampHeight limits airborne wheels. The last contact segment is kept between calls, so the next
 * search starts from it.
 */
package com.renrolia.truckracing;

import unnamed.MeshNode;
import unnamed.Triangle;
import unnamed.Vector3;

final class Wheel extends MeshNode
{
  private static int instanceCount = 0;
  final Vector3 wheelPosition = new Vector3();
  float baseHeight = 0.0F;

  private boolean grounded = false;
  private float verticalSpeed = 0.0F;
  private float gravity = 20.0F;
  public RoadSegment contactNode;
  private Truck truck;

  public Wheel(Truck truck, float scale)
  {
    // Loads mesh 1 of wheel.m3g, scales it evenly and starts it at height 0.1.
    super("wheel.m3g", 1);
    scaleBy(scale, scale, scale);

    setPosition(this.position.x, 0.1F, this.position.z);

    this.truck = truck;
  }

  final boolean updateContact(float dT, RoadTrack track) {
    // The wheel mesh is shown only while the truck's chassis is at detailed level 1.
    boolean chassisVisible = this.truck.chassis.currentLevel == 1;
    this.node.setRenderingEnable(chassisVisible);

    // -10000 marks that no road triangle lies under the wheel
    float contactY = -10000.0F;
    RoadSegment currentSegment;
    if (this.contactNode == null) {
      currentSegment = track.segments[0].previous;
    }
    else {
      currentSegment = this.contactNode.previous;
    }

    // search onward from the last segment that held the wheel
    int cycleCount = track.segmentCount;
    // Each segment is visited at most once per call, and only segments whose road node is shown
    // are tested.
    while (cycleCount-- != 0)
    {
      if ((currentSegment = currentSegment.next).roadNode.renderingEnabled)
      {
        int triangleIndex = currentSegment.getTriangleCount();
        while (triangleIndex-- != 0)
        {
          Triangle tri = currentSegment.getTriangleVertices(triangleIndex);
          // Triangles are tried from the last index down. The first one containing the point wins,
          // and zeroing cycleCount stops the segment loop as well.
          if (tri.containsPoint(this.wheelPosition.x, this.wheelPosition.z)) {
            contactY = tri.interpolateHeight(this.wheelPosition.x, this.wheelPosition.z);
            this.contactNode = currentSegment;
            cycleCount = 0;
            break;
          }
        }
      }
    }

    // With no triangle found, the height is left unchanged and the wheel is reported grounded.
    if (contactY == -10000.0F) {
      return true;
    }
    // Followers fall freely: each call adds verticalSpeed to the height, and while airborne the
    // speed drops by dT² × gravity, for example 0.05 at dT 0.05. On landing, verticalSpeed becomes
    // the rise since the frame began (contact height minus baseHeight), so a wheel carried up a
    // slope keeps moving up.
    if ((this.truck instanceof TruckFollower)) {
      this.wheelPosition.y += this.verticalSpeed;
      this.grounded = (contactY >= this.wheelPosition.y);
      if (!(this.grounded))
        this.verticalSpeed -= dT * dT * this.gravity;
      else {
        this.verticalSpeed = (contactY - this.baseHeight);
        this.wheelPosition.y = contactY;
      }
    }
    else {
      // Other trucks stay on the road surface.
      this.wheelPosition.y = contactY;
      this.grounded = true;
    }
    // Spins about x by dT × rpm, for example 50 for rpm 1000 and dT 0.05.
    if (chassisVisible) rotate(dT * this.truck.rpm, 1.0F, 0.0F, 0.0F);
    return this.grounded;
  }

  /**
   * Grounded wheels keep the road height; only airborne wheels are pulled into [min, max].
   */
  final void clampHeight(float min, float max) {
    if (!(this.grounded)) {
      if (this.wheelPosition.y > max) {
        this.wheelPosition.y = max;
      }
      else if (this.wheelPosition.y < min)
        this.wheelPosition.y = min;
    }
  }
}
