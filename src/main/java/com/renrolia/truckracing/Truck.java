/*
 * Drives a race truck: a scene group holding a chassis mesh, four wheels and two brake lights,
 * whose motion comes from a 2D physics body kept in integer units. Each update rebuilds the
 * painted chassis texture when it is marked dirty, picks a detail level by distance to the player,
 * settles steering, applies any pending force and caps speed. It then copies the body's heading
 * and position back into the scene node. On a track with the chassis rendered, wheel probes sample
 * the road under each corner to set height, pitch and roll. updateTrackProgress walks the linked
 * track nodes to follow position and count laps, and setPendingScale must be called before each
 * update for a force to apply.
 */
package com.renrolia.truckracing;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;

import unnamed.AppUtil;
import unnamed.GameUtils;
import unnamed.MathUtil;
import unnamed.Matrix4;
import unnamed.MeshNode;
import unnamed.Model3DCache;
import unnamed.NodeGroup;
import unnamed.Sprite2D;
import unnamed.PhysicsBody;
import unnamed.ShapeFactory;
import unnamed.SpriteFrameCache;
import unnamed.TextureCache;
import unnamed.Tuning;
import unnamed.Vec2;
import unnamed.WorldRenderer;

public class Truck
  extends NodeGroup
{
  Mesh roadMesh;
  /**
   * Replaced by bindBodyMesh with the matching body from a loaded resource.
   */
  PhysicsBody body = new PhysicsBody(Vec2.ZERO, ShapeFactory.create(2), false);

  MeshNode chassis;
  RoadTrack track;

  private NodeGroup root = new NodeGroup();
  private Vec2 scratchVelocity = new Vec2();
  /**
   * Set by callers as a direction; update normalizes it and multiplies it by the pending scale to
   * get the force.
   */
  final Vec2 targetVelocity = new Vec2();

  private static Matrix4 scratchTransform = new Matrix4();

  private float pitch = 0.0F;
  private float roll = 0.0F;

  private float wheelRadius = 0.075F;
  private float wheelScale = 0.14F;

  float rpm = 0.0F;

  private float trackWidth = 0.55F;

  private float wheelBase = 0.34F;

  private float wheelOffset = -0.06F;

  private float steerAngle = 0.0F;

  float maxSteer = 7.0F;

  private int groundContacts = 0;

  int engineSpeed = 0;

  private MeshNode brakeLight;
  private MeshNode secondBrakeLight;
  public int maxEngineSpeed;

  final float maxTorque;
  float maxSpeed;
  private int bodyColor = -1;

  private int wheelTextureIndex = -1;

  protected int positionFrame = 1;
  TrackNode currentNode;
  int nodeIndex = 0;
  /**
   * -1 until the start line is first crossed, then the index of the lap in progress.
   */
  int lapCheckpoint = -1;
  private float distanceToNode;
  public int raceProgress;
  public int racePosition;
  public long[] lapTimes;
  public long totalTime;
  private boolean textureDirty = true;
  private boolean colorDirty = true;
  private static float seed;
  private Image truckTexImage;
  private Image textureImage;
  private Graphics textureGraphics;
  private int bodyPaintColor = 16777215;
  private int trimColor = 16777215;

  static {
    Tuning.scale(15);
    Tuning.scale(1);
    Tuning.scale(1);
    seed = AppUtil.randomInt(0, 1000) / 1000.0F;
  }

  /**
   * With the default sizes the wheels sit at x ±0.22 (0.4 × 0.55) and y 0.1. Their z is −0.332 at
   * the front and 0.212 at the rear (0.34 × ∓0.8 − 0.06), and the left pair is turned 180° about
   * y. A setup supplies the limits and colours; without one, fixed limits are used and paint and
   * trim come from successive hue steps.
   */
  public Truck(String modelName, int meshIndex, float scale, CarSetup setup)
  {
    this.chassis = MeshNode.create(modelName, meshIndex);
    this.chassis.levelCount = 1;
    this.chassis.node.setScope(1);

    this.chassis.scaleBy(scale, scale, scale);

    this.chassis.getAppearance(0).setLayer(-3);

    this.rearLeftWheel = new Wheel(this, this.wheelScale);
    this.rearRightWheel = new Wheel(this, this.wheelScale);
    this.frontLeftWheel = new Wheel(this, this.wheelScale);
    this.frontRightWheel = new Wheel(this, this.wheelScale);

    this.frontLeftWheel.rotate(180.0F, 0.0F, 1.0F, 0.0F);
    this.rearLeftWheel.rotate(180.0F, 0.0F, 1.0F, 0.0F);

    this.frontLeftWheel.setPosition(-0.4F * this.trackWidth, 0.1F, this.wheelBase * -0.8F + this.wheelOffset);
    this.rearLeftWheel.setPosition(-0.4F * this.trackWidth, 0.1F, this.wheelBase * 0.8F + this.wheelOffset);
    this.frontRightWheel.setPosition(0.4F * this.trackWidth, 0.1F, this.wheelBase * -0.8F + this.wheelOffset);
    this.rearRightWheel.setPosition(0.4F * this.trackWidth, 0.1F, this.wheelBase * 0.8F + this.wheelOffset);

    this.frontRightWheel.setAppearance(0, this.frontLeftWheel.getAppearance(0));
    this.rearRightWheel.setAppearance(0, this.frontLeftWheel.getAppearance(0));
    this.rearLeftWheel.setAppearance(0, this.frontLeftWheel.getAppearance(0));

    if (setup != null) {
      this.wheelRadius = setup.steering;
      this.maxEngineSpeed = Tuning.scale((int)setup.getMaxEngineSpeed());
      this.maxTorque = setup.getMaxTorque();
      this.maxSpeed = setup.getMaxGrip();
      setup.getMaxGrip();

      setPaintColor(setup.getBodyColor());
      setBodyColor(setup.getDecalLevel());
      setTrimColor(setup.getDecalColor());
      setWheelTexture(setup.getWheelLevel());
    }
    else {
      this.maxEngineSpeed = Tuning.scale(1500);
      this.maxTorque = 40000.0F;
      this.maxSpeed = 45.0F;
      setPaintColor(randomSeedStep());
      setBodyColor(AppUtil.randomInt(1, 4));
      setTrimColor(randomSeedStep());
      setWheelTexture(1);
    }

    // Set after the setup is read, so the chassis and both brake lights use the final wheelRadius.
    this.chassis.setPosition(0.0F, this.wheelRadius, 0.0F);

    this.root.addChild(this.frontLeftWheel);
    this.root.addChild(this.rearLeftWheel);
    this.root.addChild(this.frontRightWheel);
    this.root.addChild(this.rearRightWheel);
    this.root.addChildAt(this.chassis, -1005);

    addChild(this.root);

    this.brakeLight = MeshFactory.createPlane("stop_light.png", 160, false, 1, 1, false);

    this.brakeLight.getAppearance(0).setCompositingMode(new CompositingMode());
    this.brakeLight.getAppearance(0).getCompositingMode().setBlending(65);
    this.brakeLight.getAppearance(0).getCompositingMode().setDepthWriteEnable(false);
    this.brakeLight.getAppearance(0).getCompositingMode().setAlphaThreshold(1.0F);
    this.brakeLight.getAppearance(0).getPolygonMode().setPerspectiveCorrectionEnable(false);
    this.brakeLight.getAppearance(0).getTexture(0).setBlending(228);

    this.brakeLight.scaleBy(0.1F, 0.1F, 1.0F);
    this.brakeLight.setPosition(0.09F, this.wheelRadius + 0.05F, -0.5085F);
    this.brakeLight.rotate(-90.0F, 1.0F, 0.0F, 0.0F);
    this.brakeLight.visible = true;

    this.root.addChild(this.brakeLight);

    // The second light is a duplicate of the already configured first one, moved to the other
    // side.
    this.secondBrakeLight = ((MeshNode)this.brakeLight.duplicate());
    this.secondBrakeLight.setPosition(-0.19F, this.wheelRadius + 0.05F, -0.5085F);

    this.root.addChild(this.secondBrakeLight);
    setBrakeLights(false);

    this.raceProgress = -1;
    // A lap time of -1 marks a lap not yet started; updateTrackProgress stores the lap's start
    // time there and later replaces it with the elapsed time.
    this.lapTimes = new long[RaceScreen.totalLaps];
    for (int i = 0; i < RaceScreen.totalLaps; i++) {
      this.lapTimes[i] = -1L;
    }

  }

  // steps the hue by the golden-ratio fraction so consecutive colours differ clearly
  static int randomSeedStep()
  {
    // Example: seed 0.5 becomes 0.118034 (1.118034 mod 1) and is used as the hue with saturation
    // 0.5 and value 0.95. The static seed starts at a random value in the class initializer.
    float local = (seed + 0.618034F) % 1.0F;
    seed = local;
    int k = GameUtils.hsvToArgb(seed, 0.5F, 0.95F);
    return k;
  }

  /**
   * Drops truck_tex.png from both caches and releases the scratch image and its graphics, so the
   * next texture rebuild in update loads the image again.
   */
  public final void releaseTextures() {
    TextureCache.getInstance();
    TextureCache.removeTexture("truck_tex.png");
    SpriteFrameCache.getInstance();
    SpriteFrameCache.removeFrame("truck_tex.png");
    this.textureGraphics = null;
    this.textureImage = null;
    this.truckTexImage = null;
    System.gc();
  }

  /**
   * Only a changed value marks the colours dirty, so repeating the same value causes no rebuild in
   * update.
   */
  public final void setBodyColor(int color) {
    if (color != this.bodyColor) {
      this.bodyColor = color;
      this.colorDirty = true;
    }
  }

  public final void setTrimColor(int trimColor) {
    if (trimColor != this.trimColor) {
      this.trimColor = trimColor;
      this.colorDirty = true;
    }
  }

  /**
   * A changed paint colour marks the texture dirty; update fills the texture background with this
   * colour.
   */
  public final void setPaintColor(int paintColor)
  {
    if (paintColor != this.bodyPaintColor) {
      this.textureDirty = true;
      this.bodyPaintColor = paintColor;
    }
  }

  /**
   * Picks the body whose SurfaceSpec name is "body" followed by the index. If several match, the
   * last one wins, and if none does, the current body is kept. Every body's data must be a
   * SurfaceSpec, or the cast fails.
   */
  public final void bindBodyMesh(int bodyIndex, ResourceNode resourceNode)
  {
    for (int i = 0; i < resourceNode.getBodyCount(); i++) {
      PhysicsBody candidate;
      if (((SurfaceSpec)(candidate = resourceNode.getBodies()[i]).getData()).name.equals(new StringBuffer("body").append(bodyIndex).toString())) {
        body = candidate;
      }
    }

    // Clears flags 0 to 62, then sets only the flag numbered by the index.
    for (int i = 0; i < 63; i++) {
      this.body.clearFlag(i);
    }
    this.body.setFlag(bodyIndex);
    this.body.undamp(false);
    if ((this instanceof TruckFollower))
      this.body.disableAngular(false);
  }

  /**
   * Front-right's first appearance is the front-left wheel's, which the constructor also gave both
   * rear wheels.
   */
  public final void setWheelTexture(int newTexture)
  {
    if (newTexture != this.wheelTextureIndex)
      this.frontRightWheel.getAppearance(0).setTexture(0, (Texture2D)Model3DCache.loadOrGet(new StringBuffer("wheel_tex_").append(newTexture).append(".png").toString(), 0, false));
  }

  final void setBrakeLights(boolean enabled)
  {
    this.brakeLight.setRenderingEnabled(enabled);
    this.secondBrakeLight.setRenderingEnabled(enabled);
  }

  /**
   * Moves each wheel probe's height by the change in y so the probes follow the truck. It then
   * writes x and z into the body scaled by 409600, the inverse of the 2.44E-6 factor update uses
   * to read them back.
   */
  public final void setPosition(float x, float y, float z) {
    float offset = y - this.position.y;
    super.setPosition(x, y, z);
    this.frontRightWheel.wheelPosition.y += offset;
    this.frontLeftWheel.wheelPosition.y += offset;
    this.rearLeftWheel.wheelPosition.y += offset;
    this.rearRightWheel.wheelPosition.y += offset;
    this.body.getPosition().x = ((int)(x * 409600.0F));
    this.body.getPosition().y = ((int)(z * 409600.0F));
  }

  private double pendingScale = 0.0D;
  private Wheel rearLeftWheel;
  private Wheel rearRightWheel;
  private Wheel frontLeftWheel;
  final Wheel frontRightWheel;

  /**
   * Used once by the next update and reset to zero there.
   */
  public final void setPendingScale(double pendingScale) {
    this.pendingScale = pendingScale;
  }

  /**
   * Only the angle changes the body heading; the axis arguments are ignored. Dividing by
   * 3.4150946E-6 converts to the body's integer angle, the inverse of the factor update multiplies
   * by.
   */
  public final void rotate(float angle, float x, float y, float z) {
    this.body.setAngle((int)(this.body.getAngle() + angle / 3.4150946E-6F));
  }

  /**
   * The body takes the negated y angle, matching update, which writes back minus the factor times
   * the body angle.
   */
  public final void setOrientation(float x, float y, float z) {
    this.body.setAngle((int)(-y / 3.4150946E-6F));
    super.setOrientation(x, y, z);
  }

  public final void lookAt(float x, float y, float z) {
    super.lookAt(x, y, z);
    this.body.setAngle((int)(this.orientation.y / 3.4150946E-6F));
  }

  private boolean steerPending = false;

  /**
   * A positive direction lowers the visual steer angle by 25 per second, and any other value
   * raises it. For example, direction 1 with dT 0.04 lowers it by 1. The body heading turns by
   * direction × dT only while at least one wheel reports contact.
   */
  public final void steer(int direction, float dT) {
    this.steerPending = true;
    if (direction > 0) {
      this.steerAngle -= 25.0F * dT;
    }
    else {
      this.steerAngle += 25.0F * dT;
    }

    if (this.groundContacts > 0)
      this.body.setAngle(this.body.getAngle() + (int)(direction * dT / 3.4150946E-6F));
  }

  private boolean nearPlayer = false;

  public void update(float dT, WorldRenderer worldRenderer) {
    // The chassis texture is rebuilt only after a colour setter marked it dirty.
    if ((this.textureDirty) || (this.colorDirty)) {
      // With no selector image, AI trucks share one static texture, so only an AI truck that finds
      // it unset paints a new one and stores it.
      if (!(RaceScreen.hasSelectorImage) && ((this instanceof AiTruck)) && (AiTruck.texture != null))
      {
        this.chassis.getAppearance(0).setTexture(0, AiTruck.texture);
        this.textureDirty = false;
        this.colorDirty = false;
      }
      else
      {
        if (this.truckTexImage == null) {
          this.truckTexImage = Sprite2D.fromUrl("truck_tex.png").texture.texture.image;
          this.textureImage = Image.createImage(this.truckTexImage.getWidth(), this.truckTexImage.getHeight());
          this.textureGraphics = this.textureImage.getGraphics();
        }
        // The image is filled with the paint colour and truck_tex.png is drawn over it, so the
        // paint shows through the drawn image's transparent pixels.
        this.textureGraphics.setColor(this.bodyPaintColor);
        this.textureGraphics.fillRect(0, 0, this.textureImage.getWidth(), this.textureImage.getHeight());
        this.textureGraphics.drawImage(this.truckTexImage, 0, 0, 0);
        Texture2D tex = new Texture2D(new Image2D(Image2D.RGB, this.textureImage));
        this.chassis.getAppearance(0).setTexture(0, tex);
        this.textureDirty = false;
        this.colorDirty = false;
        if ((!(RaceScreen.hasSelectorImage)) && ((this instanceof AiTruck)))
        {
          AiTruck.texture = tex;
        }
      }
      // Runs after either path, releasing the loaded image even when the shared AI texture was
      // used.
      releaseTextures();
    }

    // level of detail by squared distance to the player
    float playerDistance = MathUtil.squaredLength(worldRenderer.scene.position.x - this.position.x, worldRenderer.scene.position.z - this.position.z);
    // 121 and 1225 are 11 and 35 squared. Within 11 units the detailed level 1 is used, up to 35
    // units level 0, and beyond that level -1, which skips the road probing below. Example: 20
    // units away gives 400, so level 0.
    if (playerDistance < 121.0F) {
      this.nearPlayer = true;
      this.chassis.selectLevel(1);
    }
    else if (playerDistance < 1225.0F) {
      this.nearPlayer = false;
      this.chassis.selectLevel(0);
    } else {
      this.nearPlayer = false;
      this.chassis.selectLevel(-1);
    }

    // While steering this frame, the angle is limited in proportion to speed. With maxSteer 7 and
    // engineSpeed at half of maxEngineSpeed the range is ±3.5, and at standstill it is 0.
    // engineSpeed here still holds the previous update's value.
    if (this.steerPending) {
      float maxSteerForSpeed = this.maxSteer * ((float)this.engineSpeed / this.maxEngineSpeed);
      this.steerAngle = MathUtil.clamp(this.steerAngle, -maxSteerForSpeed, maxSteerForSpeed);
      this.steerPending = false;
    }
    else {
      // Without input the angle returns toward zero at 10 per second and snaps to zero once it
      // lies inside (−1, 1).
      if (this.steerAngle > 0.0F) {
        this.steerAngle -= dT * 10.0F;
      }
      else if (this.steerAngle < 0.0F) {
        this.steerAngle += dT * 10.0F;
      }

      if ((this.steerAngle < 1.0F) && (this.steerAngle > -1.0F)) {
        this.steerAngle = 0.0F;
      }
    }

    // Only trucks within 11 units of the player collide.
    this.body.setCollidable(this.nearPlayer);
    // A follower with no wheel on the ground skips the force and the velocity blend, keeping its
    // velocity.
    if ((!(this instanceof TruckFollower)) || (this.groundContacts != 0)) {
      this.targetVelocity.normalize();

      // The heading is the node's forward x and z scaled into body units, then normalized.
      this.scratchVelocity.x = ((int)(this.forward.x * 409600.0F));
      this.scratchVelocity.y = ((int)(this.forward.z * 409600.0F));
      this.scratchVelocity.normalize();

      // The scale applies for one frame only: it is reset below whether or not a force was
      // applied.
      if (this.pendingScale != 0.0D) {
        this.targetVelocity.x = ((int)(this.targetVelocity.x * this.pendingScale));
        this.targetVelocity.y = ((int)(this.targetVelocity.y * this.pendingScale));

        this.body.applyForce(this.targetVelocity);
      }
      this.pendingScale = 0.0D;

      // scratchVelocity becomes the body velocity minus the normalized heading, which the next two
      // lines mix with the current velocity.
      this.scratchVelocity.set(this.body.getVelocity().subtract(this.scratchVelocity));
      // Blends the body velocity 85/15 toward the computed velocity, damping sudden changes.
      this.body.getVelocity().x = ((int)(this.body.getVelocity().x * 0.85F + this.scratchVelocity.x * 0.15F));
      this.body.getVelocity().y = ((int)(this.body.getVelocity().y * 0.85F + this.scratchVelocity.y * 0.15F));
    }

    // Speed is capped at maxEngineSpeed by resetting the velocity to the capped speed.
    this.engineSpeed = this.body.getVelocity().magnitude();
    if (this.engineSpeed > this.maxEngineSpeed) {
      this.engineSpeed = this.maxEngineSpeed;
      this.body.getVelocity().normalize();
      this.body.getVelocity().scale(this.engineSpeed);
    }
    // Maps speed linearly onto 0 to 2000: 750 out of 1500 gives 1000, which also sets how fast the
    // wheels spin.
    this.rpm = ((float)this.engineSpeed / this.maxEngineSpeed * 2000.0F);
    // Heading and position are copied back from the body to the node; y is kept, since the body
    // moves only in x and z.
    super.setOrientation(0.0F, -(3.4150946E-6F * (long)this.body.getAngle()), 0.0F);
    super.setPosition(this.body.getPosition().x * 2.44E-6F, this.position.y, this.body.getPosition().y * 2.44E-6F);
    if ((this.track != null) && (this.chassis.currentLevel != -1)) {
      // With the chassis not rendered, all four wheels count as grounded and the road probes are
      // skipped.
      if (!(this.chassis.node.isRenderingEnabled())) {
        this.groundContacts = 4;

        super.update(dT, worldRenderer);
      }
      else {
        // move each wheel's ground probe to its corner of the chassis
        scratchTransform.set(this.transform);
        // The translations add up, so the probes visit local x/z corners (0.2, −0.4), (−0.2,
        // −0.4), (−0.2, 0.4) and (0.2, 0.4). Elements 3 and 11 are read as each corner's world x
        // and z, and each wheel's old height is saved as baseHeight first.
        scratchTransform.translate(0.2F, 0.0F, -0.4F);
        this.frontLeftWheel.baseHeight = this.frontLeftWheel.wheelPosition.y;
        this.frontLeftWheel.wheelPosition.set(scratchTransform.elements[3], this.frontLeftWheel.wheelPosition.y, scratchTransform.elements[11]);
        scratchTransform.translate(-0.4F, 0.0F, 0.0F);
        this.frontRightWheel.baseHeight = this.frontRightWheel.wheelPosition.y;
        this.frontRightWheel.wheelPosition.set(scratchTransform.elements[3], this.frontRightWheel.wheelPosition.y, scratchTransform.elements[11]);
        scratchTransform.translate(0.0F, 0.0F, 0.8F);
        this.rearRightWheel.baseHeight = this.rearRightWheel.wheelPosition.y;
        this.rearRightWheel.wheelPosition.set(scratchTransform.elements[3], this.rearRightWheel.wheelPosition.y, scratchTransform.elements[11]);
        scratchTransform.translate(0.4F, 0.0F, 0.0F);
        this.rearLeftWheel.baseHeight = this.rearLeftWheel.wheelPosition.y;
        this.rearLeftWheel.wheelPosition.set(scratchTransform.elements[3], this.rearLeftWheel.wheelPosition.y, scratchTransform.elements[11]);

        // updateContact also returns true for a wheel over no road triangle, so such a wheel still
        // adds a contact.
        this.groundContacts = 0;
        if (this.frontRightWheel.updateContact(dT, this.track)) this.groundContacts += 1;
        if (this.frontLeftWheel.updateContact(dT, this.track)) this.groundContacts += 1;
        if (this.rearRightWheel.updateContact(dT, this.track)) this.groundContacts += 1;
        if (this.rearLeftWheel.updateContact(dT, this.track)) this.groundContacts += 1;
        // The road mesh is taken from the segment under the rear-left wheel.
        if (this.rearLeftWheel.contactNode != null) {
          this.roadMesh = (Mesh)this.rearLeftWheel.contactNode.roadNode.node;
        }

        // clampHeight acts only on airborne wheels, keeping them within 0.25 of the four-wheel
        // average.
        float avgHeight = (this.rearRightWheel.wheelPosition.y + this.rearLeftWheel.wheelPosition.y + this.frontRightWheel.wheelPosition.y + this.frontLeftWheel.wheelPosition.y) / 4.0F;
        this.frontRightWheel.clampHeight(avgHeight - 0.25F, avgHeight + 0.25F);
        this.frontLeftWheel.clampHeight(avgHeight - 0.25F, avgHeight + 0.25F);
        this.rearRightWheel.clampHeight(avgHeight - 0.25F, avgHeight + 0.25F);
        this.rearLeftWheel.clampHeight(avgHeight - 0.25F, avgHeight + 0.25F);
        // Pitch compares the rear and front height sums, and roll compares the right and left
        // sums. Each difference is halved, passed through asin, turned into degrees and divided by
        // the probe spacing (0.8 front to back, 0.4 side to side). Example: rear wheels 0.1 above
        // the front give asin(0.1) ≈ 5.74°, so pitch ≈ −7.2.
        this.pitch = (-MathUtil.radToDeg(MathUtil.asin((this.rearRightWheel.wheelPosition.y + this.rearLeftWheel.wheelPosition.y - (this.frontRightWheel.wheelPosition.y + this.frontLeftWheel.wheelPosition.y)) / 2.0F)) / 0.8F);
        this.roll = (-MathUtil.radToDeg(MathUtil.asin((this.rearRightWheel.wheelPosition.y + this.frontRightWheel.wheelPosition.y - (this.rearLeftWheel.wheelPosition.y + this.frontLeftWheel.wheelPosition.y)) / 2.0F)) / 0.4F);

        // The steer angle is added to the roll of the inner group, tilting the chassis, wheels and
        // lights together.
        this.root.setOrientation(this.pitch, 0.0F, this.roll + this.steerAngle);
        // The truck sits at the mean of the four wheel heights.
        super.setPosition(this.position.x, (this.rearRightWheel.wheelPosition.y + this.rearLeftWheel.wheelPosition.y + this.frontRightWheel.wheelPosition.y + this.frontLeftWheel.wheelPosition.y) / 4.0F, this.position.z);

        super.update(dT, worldRenderer);
      }
    } else super.update(dT, worldRenderer);
  }

  private int passCount = 0;
  private int lookaheadIndex = -1;
  int lastNodeIndex = -1;

  /**
   * Needs currentNode to be set, plus a track for the lap test. The truck moves one node forward
   * when within 2 units (squared 4) of the current node, or when nearer its next node than its
   * previous one. It moves one node back when within 2 units of the node two behind, or when the
   * node three behind is nearer than the previous one. Only forward moves count passes and laps.
   */
  final void updateTrackProgress()
  {
    this.distanceToNode = MathUtil.squaredLength(this.currentNode.x - this.position.x, this.currentNode.z - this.position.z);
    if (this.distanceToNode < 4.0F)
    {
      this.currentNode = this.currentNode.next;
      // passCount grows only when the new node is the one lastNodeIndex expects, and the
      // expectation then moves to the following node.
      if (this.lastNodeIndex == this.currentNode.index) {
        this.passCount += 1;
        this.lastNodeIndex = this.currentNode.next.index;
      }
      this.lookaheadIndex = this.currentNode.prev.index;
      // wrapping to a lower index means the start line was crossed
      if (this.currentNode.index < this.lookaheadIndex)
      {
        // The first crossing always starts lap 0. Later crossings need more than 90% of nodeCount
        // passes since the last lap, for example over 180 with 200 nodes.
        if ((this.lapCheckpoint == -1) || (this.passCount > this.track.nodeCount * 0.9F)) {
          // A stored start time is replaced by the elapsed time and added to totalTime. The next
          // lap's start time is then stored while laps remain.
          if ((this.lapCheckpoint >= 0) && (this.lapCheckpoint < RaceScreen.totalLaps) && (this.lapTimes[this.lapCheckpoint] != -1L))
          {
            this.lapTimes[this.lapCheckpoint] = (System.currentTimeMillis() - this.lapTimes[this.lapCheckpoint]);
            this.totalTime += this.lapTimes[this.lapCheckpoint];
          }

          this.lapCheckpoint += 1;
          this.passCount = 0;
          if (this.lapCheckpoint < RaceScreen.totalLaps)
            this.lapTimes[this.lapCheckpoint] = System.currentTimeMillis();
        }
      }
      this.nodeIndex = this.currentNode.index;
    }
    else if ((float)Math.sqrt(MathUtil.squaredLength(this.currentNode.prev.x - this.position.x, this.currentNode.prev.z - this.position.z)) > (float)Math.sqrt(MathUtil.squaredLength(this.currentNode.next.x - this.position.x, this.currentNode.next.z - this.position.z)))
    {
      // Taken when the truck is not within 2 units of the node but is nearer the next node than
      // the previous one; the pass and lap bookkeeping repeats the branch above.
      this.currentNode = this.currentNode.next;
      if (this.lastNodeIndex == this.currentNode.index) {
        this.passCount += 1;
        this.lastNodeIndex = this.currentNode.next.index;
      }
      this.lookaheadIndex = this.currentNode.prev.index;
      if (this.currentNode.index < this.lookaheadIndex)
      {
        if ((this.lapCheckpoint == -1) || (this.passCount > this.track.nodeCount * 0.9F)) {
          if ((this.lapCheckpoint >= 0) && (this.lapCheckpoint < RaceScreen.totalLaps) && (this.lapTimes[this.lapCheckpoint] != -1L))
          {
            this.lapTimes[this.lapCheckpoint] = (System.currentTimeMillis() - this.lapTimes[this.lapCheckpoint]);
            this.totalTime += this.lapTimes[this.lapCheckpoint];
          }

          this.lapCheckpoint += 1;
          this.passCount = 0;
          if (this.lapCheckpoint < RaceScreen.totalLaps)
            this.lapTimes[this.lapCheckpoint] = System.currentTimeMillis();
        }
      }
      this.nodeIndex = this.currentNode.index;
    }
    else
    {
      // Backward check: being within 2 units of the node two behind steps back one node, leaving
      // passes and laps unchanged.
      this.distanceToNode = MathUtil.squaredLength(this.currentNode.prev.prev.x - this.position.x, this.currentNode.prev.prev.z - this.position.z);
      if (this.distanceToNode < 4.0F)
      {
        this.currentNode = this.currentNode.prev;
        this.lookaheadIndex = this.currentNode.prev.index;
        if (this.currentNode.index < this.lookaheadIndex) {
          this.nodeIndex = this.track.nodeCount;
        }
        this.nodeIndex = this.currentNode.index;
      }
      else if ((float)Math.sqrt(MathUtil.squaredLength(this.currentNode.prev.x - this.position.x, this.currentNode.prev.z - this.position.z)) > (float)Math.sqrt(MathUtil.squaredLength(this.currentNode.prev.prev.prev.x - this.position.x, this.currentNode.prev.prev.prev.z - this.position.z)))
      {
        // Steps back when the node three behind is nearer than the previous one.
        this.currentNode = this.currentNode.prev;
        this.lookaheadIndex = this.currentNode.prev.index;
        this.nodeIndex = this.currentNode.index;
      }
    }
  }
}
