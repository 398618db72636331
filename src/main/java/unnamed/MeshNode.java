/*
 * Wraps an M3G mesh as a scene node with up to two detail levels, a base mesh and an optional
 * "_hd" mesh. Each update picks a level from the squared horizontal distance to the scene camera
 * and swaps the active node inside its parent `Group`, or disables rendering when the mesh is far
 * away. The class also sets textures and alpha across all submeshes and duplicates every level.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.VertexBuffer;

public class MeshNode extends SceneNode {
	
	public String meshName;
	public int meshIndex;
	 
	/**
	 * Slot 0 holds the base mesh and slot 1 holds the "_hd" mesh. Only the first `levelCount`
	 * slots are filled.
	 */
	protected Node[] levels = new Node[2];
	public int levelCount = 1;
	/**
	 * The value -2 means no level has been chosen yet, so the first `selectLevel` call always
	 * acts, even for -1.
	 */
	public int currentLevel = -2;
	
	/**
	 * Both thresholds are compared against squared distances. `farDistance` is worked out from
	 * `nearDistance` when the field is initialized, giving 1800.
	 */
	private int nearDistance = 180;
	private int farDistance = nearDistance * 10;
	
	public static MeshNode create(String meshName, int appearanceType) {
		return new MeshNode(meshName, appearanceType);
	}
	
	protected MeshNode() {
		super();
	}
	
	public MeshNode(VertexBuffer vertexBuffer, IndexBuffer indexBuffer, Appearance appearance) {
		super();
		node = new Mesh(vertexBuffer, indexBuffer, appearance);
		((Mesh)node).setScale(1.f, 1.f, 1.f);
		
		forward.set(transform.elements[2], transform.elements[6], transform.elements[10]);
		up.set(transform.elements[1], transform.elements[5], transform.elements[9]);
		right.set(transform.elements[0], transform.elements[4], transform.elements[8]);
		
		levels[0] = node;
	}
	
	public MeshNode(String meshName, int appearanceType) {
		super();
		
		this.meshName = meshName;
		meshIndex = appearanceType;
		
		// The mesh is rebuilt from the cached model's vertex buffer, its index buffers and
		// duplicated appearances.
		this.node =  new Mesh(((Mesh)Model3DCache.load(meshName, appearanceType)).getVertexBuffer(),
				GameUtils.getIndexBuffers((Mesh)Model3DCache.load(meshName, appearanceType)),
				GameUtils.duplicateAppearances((Mesh)Model3DCache.load(meshName, appearanceType)));
		
		((Mesh)node).setScale(1.f, 1.f, 1.f);
		
		forward.set(transform.elements[2], transform.elements[6], transform.elements[10]);
		up.set(transform.elements[1], transform.elements[5], transform.elements[9]);
		right.set(transform.elements[0], transform.elements[4], transform.elements[8]);
		
		levels[0] = node;
		
		// Replaces the last four characters of the name; for example, "car.m3g" becomes
		// "car_hd.m3g".
		String hdmeshName = meshName.substring(0, meshName.length()-4).concat("_hd.m3g");
		
		if(Model3DCache.load(hdmeshName, appearanceType) != null) {
			levelCount = 2;
			// The "_hd" level is given the base node's appearances.
			levels[1] = new Mesh(((Mesh)Model3DCache.load(hdmeshName, appearanceType)).getVertexBuffer(),
					GameUtils.getIndexBuffers((Mesh)Model3DCache.load(hdmeshName, appearanceType)),
					GameUtils.getAppearances((Mesh)node));
			
			((Mesh)levels[1]).setScale(1.f, 1.f, 1.f);
		}
	}
	
	public void update(float elapsed, WorldRenderer renderContext) {
		
		int distanceToCamera = 0;
		
		if(levelCount > 1) {
			// Only the x and z differences count, each truncated to `int`. For example, dx = 10
			// and dz = 5 give 125, which selects level 1. dx = 30 gives 900, which selects level
			// 0, and any value of 1800 or more selects -1.
			distanceToCamera = (int)MathUtil.squaredLength((int)(renderContext.scene.position.x-this.position.x), (int)(renderContext.scene.position.z-this.position.z));
			
			if(distanceToCamera < nearDistance)
				selectLevel(1);
			else
			if(distanceToCamera < farDistance)
				selectLevel(0);
			else
				selectLevel(-1);
			
		}
		super.update(elapsed, renderContext);
	}
	
	/**
	 * The current node must already have a `Group` parent. Level -1 only disables rendering, and
	 * other levels replace the child in that parent and re-enable it according to
	 * `renderingEnabled`. Marking the transform dirty makes the next update push it onto the new
	 * node.
	 */
	public void selectLevel(int level) {
		
		if(currentLevel == level)
			return;
		
		currentLevel = level;
		
		if(level == -1) {
			node.setRenderingEnable(false);
			return;
		}
		
		Node nextNode = levels[level];
		Group parent = (Group)(node.getParent());
		parent.removeChild(node);
		parent.addChild(nextNode);
		nextNode.setRenderingEnable(renderingEnabled);
		node = nextNode;
		transform.dirty = true;
	}
	
	public final void setTexture(Image texture) {
		int n = ((Mesh)node).getSubmeshCount();
		
		// Submeshes are processed from last to first. A failure on one submesh is logged, and the
		// loop moves on to the next.
		while(n-- != 0) {
			try {
				// work on a copy of the submesh appearance
				Appearance appearance =  (Appearance)getAppearance(n).duplicate();
				
				if(texture != null)
					appearance.setTexture(0, new Texture2D(new Image2D(Image2D.RGBA, texture)));
				else
					appearance.setTexture(0, null);
				
				setAppearance(n, appearance);
				
			} catch(Exception e) {
				AppUtil.logMessage(
					new StringBuffer("cannot set ")
					.append(texture)
					.append(" as texture to submesh ")
					.append(n)
					.append(": ")
					.append(e.toString())
					.toString());
			}
		}
	}

	public final void setAppearance(int submeshIndex, Appearance appearance)
	{
		((Mesh)node).setAppearance(submeshIndex, appearance);
	}
	
	public final Appearance getAppearance(int submeshIndex)
	{
		return ((Mesh)node).getAppearance(submeshIndex);
	}

	public final void setAlpha(int alpha) {
		// Alpha is clamped to the range 0 to 255. At 255 blending is set to REPLACE, at 0 the node
		// stops rendering and blending is left alone, and anything in between uses ALPHA blending.
		if(alpha > 255)
			alpha = 255;
		else
			if(alpha < 0)
				alpha = 0;
		
		CompositingMode mode = null;
		
		int n = ((Mesh)node).getSubmeshCount();
		while(n-- != 0) {
			CompositingMode compositingMode = getAppearance(n).getCompositingMode();
			
			if(compositingMode == null) {
				// submeshes without a compositing mode share one new instance
				if(mode == null)
					mode = new CompositingMode();
				
				compositingMode = mode;
			}
			
			if(alpha == 255) {
				// Rendering is enabled or disabled for the whole node, once per submesh, so the
				// last submesh decides nothing different.
				node.setRenderingEnable(renderingEnabled);
				compositingMode.setBlending(CompositingMode.REPLACE);				
			} else
			if(alpha <= 0) {
				node.setRenderingEnable(false);
			} else {
				node.setRenderingEnable(renderingEnabled);
				compositingMode.setBlending(CompositingMode.ALPHA);
			}
			
			// The compositing mode is written back so that a newly created shared mode is attached
			// to the appearance.
			getAppearance(n).setCompositingMode(compositingMode);
		}
		
		super.setAlpha(alpha);
	}
	
	/**
	 * Duplicates every level; orientation and currentLevel are not copied, so the copy starts at -2
	 * and reselects on its first update.
	 */
	public final SceneNode duplicate() {
		MeshNode duplicate = new MeshNode();
		
		for(int i = 0; i < levelCount; ++i)
			duplicate.levels[i] = (Mesh)levels[i].duplicate();
		
		duplicate.meshName = this.meshName;
		duplicate.meshIndex = this.meshIndex;
		// The copy always starts on level 0, whatever level this node is showing.
		duplicate.node = duplicate.levels[0];
		
		duplicate.position.copyFrom(position);
		duplicate.scale.copyFrom(scale);
		duplicate.forward.copyFrom(forward);
		duplicate.right.copyFrom(right);
		duplicate.up.copyFrom(up);
		duplicate.transform.set(transform);
		duplicate.levelCount = levelCount;
		duplicate.nearDistance = nearDistance;
		duplicate.visible = visible;
		return duplicate;
	}

	public String toString() {
		return new StringBuffer()
			.append(super.toString())
			.append(":")
			.append(meshName)
			.append(":")
			.append(meshIndex)
			.toString();
	}
}
