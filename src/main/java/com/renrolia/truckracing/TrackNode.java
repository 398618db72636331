/*
 * A point on a track's centre line in the x/z plane, linked to its neighbours by next and prev;
 * computeNodeCount sums every segment's samples and adds one.
 */
package com.renrolia.truckracing;

final class TrackNode
{
  float x;
  float z;
  TrackNode next;
  TrackNode prev;
  int index;

  public TrackNode(float x, float z, int index)
  {
    this.x = x;
    this.z = z;
    this.index = index;
  }

  static int computeNodeCount(RoadTrack track) {
    int nodeCount = 0;
    for (int i = 0; i < track.segmentCount; i++) {
      nodeCount += track.segments[i].sampleCount;
    }
    return nodeCount + 1;
  }
}
