/*
 * Wraps a PhysicsWorld read from a resource. loadFromResource makes the path absolute ("track"
 * becomes "/track"), reads it with a new SurfaceSpec and passes the result to the PhysicsWorld
 * constructor. Null listeners are ignored.
 */
package com.renrolia.truckracing;

import unnamed.DataReader;
import unnamed.PhysicsWorld;
import unnamed.PhysicsBody;
import unnamed.Point;

public final class ResourceNode extends PhysicsWorld
{
	private ResourceNode(PhysicsWorld parentClone)
	{
		super(parentClone);
		new Point();
	}

	public ResourceNode()
	{
		new Point();
	}

	public static ResourceNode loadFromResource(String path)
	{
		if (!path.startsWith("/"))
		{
			path = new StringBuffer("/").append(path).toString();
		}
		
		DataReader reader = new DataReader(path);
		ResourceNode node = new ResourceNode(read(reader, new SurfaceSpec()));		
		
		return node;
	}

	public final void setListener(PhysicsBody physicsBody)
	{
		if (physicsBody != null)
			super.setListener(physicsBody);
	}
}
