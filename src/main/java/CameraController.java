/**
 * Builds a ribbon trail of up to 20 quads behind a scene node, in 12-bit fixed point where 4096 is
 * one unit. Each updateCamera call derives a point and direction from the node's world transform
 * and its owner's camera. pushSample then adds a quad from the previous point to this one into a
 * 240-int ring buffer and rewrites every vertex relative to the newest point. render places the
 * line renderer at that point and hands it the offsets and the per-quad values in colors. capture
 * collapses the whole trail onto the current position, and after dispose the other methods would
 * throw NullPointerException.
 */
public final class CameraController {
   private int[] offsets;
   private int vertexCursor;
   private int[] vertexData;
   private BaseEffect lineRenderer;
   /**
    * Half-width of the ribbon: a unit direction of 4096 gives an offset of 19 * 4096 >> 12 = 19.
    */
   private int scale = 19;
   private Vector3D2 lastPosition;
   private int[] colors;
   private SceneNode owner;
   private Vector3D2 eyePosition;
   private Vector3D2 targetPosition;
   private Vector3D2 tempVector = new Vector3D2();
   private Matrix3D matrix = new Matrix3D();
   private boolean needsReset;

   public final void reset() {
      this.needsReset = true;
   }

   public final void updateCamera() {
      this.matrix.copyFrom(this.owner.getWorldTransform());
      this.matrix.setQuaternion(this.owner.getOwner().getCamera());
      // Keeps the x and z of the world translation but takes y from the owner's getTransformY.
      this.matrix.setTranslation(this.matrix.getTx(), this.owner.getOwner().getTransformY(), this.matrix.getTz());
      Matrix3D m = this.matrix;
      CameraController self = this;
      this.eyePosition.copy(m.getXAxis());
      self.eyePosition.normalize();
      Vector3D2 origin = m.getZAxis();
      Vector3D2 delta = new Vector3D2();
      Vector3D2 target = m.getTranslation();
      // Shift binds looser than minus, so each component is (eye - zAxis) >> 12, scaled down from
      // fixed point before it is added to the translation.
      delta.x = self.eyePosition.x - origin.x >> 12;
      delta.y = self.eyePosition.y - origin.y >> 12;
      delta.z = self.eyePosition.z - origin.z >> 12;
      target.add(delta);
      // After a reset, the previous point and direction are seeded from the current ones, so the
      // first quad has both ends at the same place instead of stretching back to a stale point.
      if(self.needsReset) {
         self.lastPosition.copy(target);
         self.targetPosition.copy(self.eyePosition);
         self.needsReset = false;
      }

      self.pushSample(target.x, target.y, target.z, self.lastPosition.x, self.lastPosition.y, self.lastPosition.z);
      self.lastPosition.copy(target);
      self.targetPosition.copy(self.eyePosition);
   }

   public final void render() {
      this.lineRenderer.translateLocal(this.tempVector.x, this.tempVector.y, this.tempVector.z);
      ((PolygonModel)this.lineRenderer).setGeometry(this.offsets, this.colors);
      Game.sceneManager.attach(this.lineRenderer);
   }

   public final void capture() {
      this.matrix.copyFrom(this.owner.getWorldTransform());
      this.matrix.setQuaternion(this.owner.getOwner().getCamera());
      this.matrix.setTranslation(this.matrix.getTx(), this.owner.getOwner().getTransformY(), this.matrix.getTz());
      Vector3D2 position = this.matrix.getTranslation();

      // Every stored vertex is set to the current position, so the old trail shrinks to a single
      // point.
      for(int i = 0; i < this.vertexData.length; i += 3) {
         this.vertexData[i] = position.x;
         this.vertexData[i + 1] = position.y;
         this.vertexData[i + 2] = position.z;
      }

      this.lastPosition.copy(position);
      this.targetPosition.copy(this.matrix.getXAxis());
      this.pushSample(position.x, position.y, position.z, position.x, position.y, position.z);
      // Rewinds the ring after pushSample advanced it; needsReset makes the next updateCamera
      // reseed the previous point.
      this.vertexCursor = 0;
      this.needsReset = true;
   }

   public final void dispose() {
      this.offsets = null;
      this.vertexData = null;
      this.colors = null;
      this.lineRenderer.dispose();
      this.lineRenderer = null;
      this.owner = null;
   }

   public CameraController(int index, Task task, SceneNode owner) {
      this.owner = owner;
      this.vertexCursor = 0;
      // 240 ints hold 20 quads of four xyz vertices, matching the 20 passed to PolygonModel and
      // the 160 colors entries at 8 per quad.
      this.offsets = new int[240];
      this.vertexData = new int[240];
      int channels = 3;
      this.lineRenderer = new PolygonModel(20, (byte)3);
      this.lineRenderer.attach(task);
      this.lineRenderer.setSlot(2);
      this.colors = new int[160];

      for(int i = 0; i < this.colors.length; i += 8) {
         this.colors[i] = 225;
         this.colors[i + 1] = 129;
         this.colors[i + 2] = 238;
         this.colors[i + 3] = 129;
         this.colors[i + 4] = 238;
         this.colors[i + 5] = 142;
         this.colors[i + 6] = 225;
         this.colors[i + 7] = 142;
      }

      this.lastPosition = new Vector3D2();
      this.eyePosition = new Vector3D2(4096, 0, 0);
      this.targetPosition = new Vector3D2(4096, 0, 0);
      new Vector3D2();
      this.needsReset = true;
   }

   // Writes one quad segment into the ring buffer, then rebuilds all offsets relative to the current point.
   private void pushSample(int cx, int cy, int cz, int lx, int ly, int lz) {
      // ox..oz widen the new end along the current direction; tx..tz widen the old end along the
      // previous direction.
      int ox = this.scale * this.eyePosition.x >> 12;
      int oy = this.scale * this.eyePosition.y >> 12;
      int oz = this.scale * this.eyePosition.z >> 12;
      int tx = this.scale * this.targetPosition.x >> 12;
      int ty = this.scale * this.targetPosition.y >> 12;
      int tz = this.scale * this.targetPosition.z >> 12;
      // Vertex order is new end minus, new end plus, old end plus, old end minus, so the four
      // corners go around the quad.
      this.vertexData[this.vertexCursor] = cx - ox;
      this.vertexData[this.vertexCursor + 1] = cy - oy;
      this.vertexData[this.vertexCursor + 2] = cz - oz;
      this.vertexData[this.vertexCursor + 3] = cx + ox;
      this.vertexData[this.vertexCursor + 4] = cy + oy;
      this.vertexData[this.vertexCursor + 5] = cz + oz;
      this.vertexData[this.vertexCursor + 6] = lx + tx;
      this.vertexData[this.vertexCursor + 7] = ly + ty;
      this.vertexData[this.vertexCursor + 8] = lz + tz;
      this.vertexData[this.vertexCursor + 9] = lx - tx;
      this.vertexData[this.vertexCursor + 10] = ly - ty;
      this.vertexData[this.vertexCursor + 11] = lz - tz;
      this.vertexCursor += 12;
      // The cursor steps 0, 12, ..., 228 and then wraps to 0, so the 21st sample overwrites the
      // oldest quad.
      if(this.vertexCursor >= this.vertexData.length) {
         this.vertexCursor = 0;
      }

      // All 80 vertices are rebuilt on every sample because their origin, the newest point,
      // changes each time.
      for(int k = 0; k < this.vertexData.length; k += 3) {
         this.offsets[k] = this.vertexData[k] - cx;
         this.offsets[k + 1] = this.vertexData[k + 1] - cy;
         this.offsets[k + 2] = this.vertexData[k + 2] - cz;
      }

      this.tempVector.set(cx, cy, cz);
   }
}
