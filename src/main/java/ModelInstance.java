/*
 * Builds a level as a chain of square track pieces on a 4096-unit grid and finds where a point a
 * given distance along a piece lies in the world. The first constructor picks any model and leaves
 * it at the origin with yaw 0. The second picks a model whose entry side key equals the previous
 * piece's exit key, turns it in quarter steps so the entry meets that exit, and places it one cell
 * over. Both constructors set the exit side, the travel direction flag and the shared scratch
 * vectors, so construction must finish before collideAlongPath runs. applyPosition moves the draw
 * list by the global offset, collideAlongPath interpolates the model's 9-value path records into a
 * transform, and release drops the model and its spawned actors.
 */
import java.util.Random;

// Level track segment instance — places a terrain model in the world
// Stores origin coords (X,Z), yaw angle, and connection type
public final class ModelInstance {

    /**
     * Root render node: attachParts adds element and actor nodes to it as children, and it
     * receives the segment's yaw and world position.
     */
    public Input2 drawList;     // render object list

    /**
     * The origin is kept as long so chained segments can run far; applyPosition and
     * collideAlongPath narrow origin plus global offset to int.
     */
    private long originX;       // world X origin
    private long originZ;       // world Z origin
    /**
     * One full turn is 4096, so 1024 is a quarter turn; the origin and path switches below cover
     * only 0, 1024, 2048 and 3072.
     */
    private int yaw;            // rotation (0-4095 fixed-point)
    /**
     * Exit side 1-4, matching flag bits 16, 32, 64 and 128; it stays 0 if the model sets none of
     * those bits.
     */
    private int kind;           // exit connection side (1-4)
    /**
     * findMatchingModel accepts a next segment only when the key of its entry side equals this
     * value.
     */
    private int typeKey;        // connection key of the exit side
    /**
     * Chosen by a constructor, or as a side effect of findMatchingModel; release sets it to null.
     */
    private ModelData2 modelData;    // model data of this segment
    /**
     * Holds the actors that attachParts spawned; release releases them and sets this to null.
     */
    private Listener attachments; // spawned actors attached to this segment
    /**
     * When true, and reverse is false, collideAlongPath measures progress from the path's last
     * record back toward the first.
     */
    private boolean facingForward; // true if segment coords face forward
    /**
     * The four scratch vectors are static, so every instance shares them and each collideAlongPath
     * call overwrites the previous call's values.
     */
    private static Vector3D3 scratchPos;
    private static Vector3D3 scratchRot;
    private static Vector3D3 scratchMatrix;
    private static Vector3D3 scratchTransform;

    // Constructor 1: random model placed at the origin (first segment)
    public ModelInstance(Random rng, LevelLoader levelData, long mapMode) {
        // Defaults to true; updateFacing leaves it unchanged when the exit side is 0.
        facingForward = true;
        drawList = new Input2();
        attachments = new Listener();

        // The first segment may use any model; origin and yaw keep their default of 0.
        int idx = rng.nextInt(levelData.getModels().length);
        modelData = levelData.getModels()[idx];

        // Runs only after modelData is chosen, because it reads that model's element and actor
        // tables.
        attachParts(0);

        // Determine connection type from flags bitfield
        if ((modelData.getConnectionFlags() & 16) != 0) { kind = 1; typeKey = modelData.getSide1Key(); }
        else if ((modelData.getConnectionFlags() & 32) != 0) { kind = 2; typeKey = modelData.getSide2Key(); }
        else if ((modelData.getConnectionFlags() & 64) != 0) { kind = 3; typeKey = modelData.getSide3Key(); }
        else if ((modelData.getConnectionFlags() & 128) != 0) { kind = 4; typeKey = modelData.getSide4Key(); }

        // The else-if chain above lets the lowest set exit bit win, e.g. flags 16 and 64 together
        // give kind 1. updateFacing needs both kind and modelData, so it must run after them.
        updateFacing();
        // Allocates the shared vectors only on the first construction; later calls find them
        // non-null.
        initScratch();
    }

    // Constructor 2: connect to previous segment (continues level building)
    public ModelInstance(Random rng, LevelLoader levelData, ModelInstance prev, long mapMode) {
        facingForward = true;
        drawList = new Input2();
        attachments = new Listener();

        // Sets modelData, kind and typeKey as side effects and returns the entry side 1-4 the
        // match used, or 0 when no model fits.
        int nextType = findMatchingModel(rng, levelData, prev);

        // Base rotation depends on previous connection type + matched type
        switch (nextType) {
            // Every table entry equals ((nextType - prev.kind + 2) & 3) * 1024, the turn that puts
            // the entry side opposite the previous exit. For example, entry 1 after exit 3 gives
            // 0, and entry 1 after exit 1 gives 2048. A return of 0 matches no case and leaves the
            // base at 0.
            case 1:
                switch (prev.kind) { case 1: yaw = 2048; break; case 2: yaw = 1024; break; case 3: yaw = 0; break; case 4: yaw = 3072; break; }
                break;
            case 2:
                switch (prev.kind) { case 1: yaw = 3072; break; case 2: yaw = 2048; break; case 3: yaw = 1024; break; case 4: yaw = 0; break; }
                break;
            case 3:
                switch (prev.kind) { case 1: yaw = 0; break; case 2: yaw = 3072; break; case 3: yaw = 2048; break; case 4: yaw = 1024; break; }
                break;
            case 4:
                switch (prev.kind) { case 1: yaw = 1024; break; case 2: yaw = 0; break; case 3: yaw = 3072; break; case 4: yaw = 2048; break; }
                break;
        }

        // Adds the previous yaw and wraps at 4096, e.g. base 3072 plus previous 2048 is 5120, and
        // 5120 & 0xFFF = 1024.
        yaw = (yaw + prev.yaw) & 0xFFF;

        // Position: offset by one segment length from previous
        switch (prev.kind) {
            // At yaw 0 the previous exit points toward -X for kind 1, -Z for kind 2, +X for kind 3
            // and +Z for kind 4. Each added 1024 of yaw turns it one step, e.g. kind 1 goes to +Z
            // at 1024, +X at 2048 and -Z at 3072. A previous yaw outside the four cases leaves the
            // origin at 0.
            case 1:
                switch (prev.yaw) {
                    case 0: originX = prev.originX - 4096L; originZ = prev.originZ; break;
                    case 1024: originX = prev.originX; originZ = 4096L + prev.originZ; break;
                    case 2048: originX = 4096L + prev.originX; originZ = prev.originZ; break;
                    case 3072: originX = prev.originX; originZ = prev.originZ - 4096L; break;
                }
                break;
            case 2:
                switch (prev.yaw) {
                    case 0: originX = prev.originX; originZ = prev.originZ - 4096L; break;
                    case 1024: originX = prev.originX - 4096L; originZ = prev.originZ; break;
                    case 2048: originX = prev.originX; originZ = 4096L + prev.originZ; break;
                    case 3072: originX = 4096L + prev.originX; originZ = prev.originZ; break;
                }
                break;
            case 3:
                switch (prev.yaw) {
                    case 0: originX = 4096L + prev.originX; originZ = prev.originZ; break;
                    case 1024: originX = prev.originX; originZ = prev.originZ - 4096L; break;
                    case 2048: originX = prev.originX - 4096L; originZ = prev.originZ; break;
                    case 3072: originX = prev.originX; originZ = 4096L + prev.originZ; break;
                }
                break;
            case 4:
                switch (prev.yaw) {
                    case 0: originX = prev.originX; originZ = 4096L + prev.originZ; break;
                    case 1024: originX = 4096L + prev.originX; originZ = prev.originZ; break;
                    case 2048: originX = prev.originX; originZ = prev.originZ - 4096L; break;
                    case 3072: originX = prev.originX - 4096L; originZ = prev.originZ; break;
                }
                break;
        }

        // Spawns the parts only after the match, so they belong to the chosen model; the actors
        // also receive drawList and mapMode.
        attachParts(mapMode);
        // Only this constructor rotates the draw list; the first segment keeps yaw 0.
        drawList.setRotation(0, yaw, 0); // set rotation
        // Needs kind from findMatchingModel; a kind of 0 keeps facingForward true.
        updateFacing();
        initScratch();
    }

    // Position this model in world space relative to the global offset
    public final void applyPosition() {
        // Adds the global offset to the long origin, narrows it to int and fixes height at 0. The
        // node moves only when this runs, so it follows a changed offset only after another call.
        drawList.setPosition(
            (int)(originX + RaceController.offsetX),
            0,
            (int)(originZ + RaceController.offsetY)
        );
        drawList.update(false);
    }

    public final long getOriginX() { return originX; }
    public final long getOriginZ() { return originZ; }

    // Given progress along the segment path, computes world position + orientation
    // via linear interpolation of the path data and writes them into the matrix
    public final int collideAlongPath(Transform3D matrix, int[] outHeight, int progress, boolean reverse) {
        // reverse flips the segment's own direction, so a caller can traverse the same piece
        // either way.
        boolean forward = reverse ? !facingForward : facingForward;
        if (forward) {
            // The last record's key, at length - 9, is the path's total length; forward travel
            // measures from that end, e.g. total 1000 and progress 300 become 700.
            progress = modelData.getCoefficients()[modelData.getCoefficients().length - 9] - progress;
        }

        // Out-of-range progress skips the matrix write and only returns a value. Both returns
        // equal total - original progress - 1, e.g. total 1000 and progress 400 give 599, while
        // progress 1010 gives -11.
        if (progress >= 0 && progress < modelData.getCoefficients()[modelData.getCoefficients().length - 9]) {
            // Orientation-specific linear scan through the 9-value path records
            switch (yaw) {
                // Each record is 9 ints: key, position x y z, vector x y z and two bounds. Keys
                // rise along the path, and the scan interpolates from the record before the first
                // one whose key exceeds progress. The first key must not exceed any accepted
                // progress, because a match at row 0 would read row - 9.
                case 0: {
                    int row = 0;
                    while (true) {
                        if (row >= modelData.getCoefficients().length) break;
                        if (progress < modelData.getCoefficients()[row]) {
                            // Both span and r are negative, so t is the 12-bit fraction past the
                            // previous record. For keys 0 and 100 with progress 25, r = -102400,
                            // span = -100 and t = 1024, one quarter.
                            int span = modelData.getCoefficients()[row - 9] - modelData.getCoefficients()[row];
                            long r = modelData.getCoefficients()[row - 9] - progress << 12;
                            long t = r / (long)span;

                            // Each field is prev + (t * (next - prev) >> 12), e.g. x from 0 to 400
                            // at t 1024 gives 100; the origin and global offset are then added. At
                            // yaw 0, local axes map straight to world axes.
                            scratchPos.x = modelData.getCoefficients()[row - 8] + ((int)t * (modelData.getCoefficients()[row + 1] - modelData.getCoefficients()[row - 8]) >> 12) + (int)(originX + RaceController.offsetX);
                            // Height never depends on yaw, since every turn is about the vertical
                            // axis.
                            scratchPos.y = modelData.getCoefficients()[row - 7] + ((int)t * (modelData.getCoefficients()[row + 2] - modelData.getCoefficients()[row - 7]) >> 12);
                            scratchPos.z = modelData.getCoefficients()[row - 6] + ((int)t * (modelData.getCoefficients()[row + 3] - modelData.getCoefficients()[row - 6]) >> 12) + (int)(originZ + RaceController.offsetY);

                            // The vector is interpolated the same way but gets no origin added.
                            scratchRot.x = modelData.getCoefficients()[row - 5] + ((int)t * (modelData.getCoefficients()[row + 4] - modelData.getCoefficients()[row - 5]) >> 12);
                            scratchRot.y = modelData.getCoefficients()[row - 4] + ((int)t * (modelData.getCoefficients()[row + 5] - modelData.getCoefficients()[row - 4]) >> 12);
                            scratchRot.z = modelData.getCoefficients()[row - 3] + ((int)t * (modelData.getCoefficients()[row + 6] - modelData.getCoefficients()[row - 3]) >> 12);

                            // The two bounds interpolate like the other fields. outHeight[0] is
                            // then clamped in place into the range between them, whichever bound
                            // is larger, so the caller's array keeps the clamped value.
                            int edgeA = modelData.getCoefficients()[row - 2] + ((int)t * (modelData.getCoefficients()[row + 7] - modelData.getCoefficients()[row - 2]) >> 12);
                            int edgeB = modelData.getCoefficients()[row - 1] + ((int)t * (modelData.getCoefficients()[row + 8] - modelData.getCoefficients()[row - 1]) >> 12);
                            // e.g. bounds 300 and -200 with input 500 clamp it to 300.
                            if (edgeA <= edgeB) {
                                if (outHeight[0] < edgeA) outHeight[0] = edgeA;
                                else if (outHeight[0] > edgeB) outHeight[0] = edgeB;
                            } else {
                                if (outHeight[0] < edgeB) outHeight[0] = edgeB;
                                else if (outHeight[0] > edgeA) outHeight[0] = edgeA;
                            }
                            // Stops the scan after the first matching record.
                            break;
                        }
                        row += 9;
                    }
                    break;
                }
                // A quarter turn maps local x to world -z and local z to world x, for both the
                // position and the vector.
                case 1024: {
                    int row = 0;
                    while (true) {
                        if (row >= modelData.getCoefficients().length) break;
                        if (progress < modelData.getCoefficients()[row]) {
                            int span = modelData.getCoefficients()[row - 9] - modelData.getCoefficients()[row];
                            long r = modelData.getCoefficients()[row - 9] - progress << 12;
                            long t = r / (long)span;

                            scratchPos.z = -(modelData.getCoefficients()[row - 8] + ((int)t * (modelData.getCoefficients()[row + 1] - modelData.getCoefficients()[row - 8]) >> 12)) + (int)(originZ + RaceController.offsetY);
                            scratchPos.y = modelData.getCoefficients()[row - 7] + ((int)t * (modelData.getCoefficients()[row + 2] - modelData.getCoefficients()[row - 7]) >> 12);
                            scratchPos.x = modelData.getCoefficients()[row - 6] + ((int)t * (modelData.getCoefficients()[row + 3] - modelData.getCoefficients()[row - 6]) >> 12) + (int)(originX + RaceController.offsetX);

                            scratchRot.z = -(modelData.getCoefficients()[row - 5] + ((int)t * (modelData.getCoefficients()[row + 4] - modelData.getCoefficients()[row - 5]) >> 12));
                            scratchRot.y = modelData.getCoefficients()[row - 4] + ((int)t * (modelData.getCoefficients()[row + 5] - modelData.getCoefficients()[row - 4]) >> 12);
                            scratchRot.x = modelData.getCoefficients()[row - 3] + ((int)t * (modelData.getCoefficients()[row + 6] - modelData.getCoefficients()[row - 3]) >> 12);

                            int edgeA = modelData.getCoefficients()[row - 2] + ((int)t * (modelData.getCoefficients()[row + 7] - modelData.getCoefficients()[row - 2]) >> 12);
                            int edgeB = modelData.getCoefficients()[row - 1] + ((int)t * (modelData.getCoefficients()[row + 8] - modelData.getCoefficients()[row - 1]) >> 12);
                            if (edgeA <= edgeB) {
                                if (outHeight[0] < edgeA) outHeight[0] = edgeA;
                                else if (outHeight[0] > edgeB) outHeight[0] = edgeB;
                            } else {
                                if (outHeight[0] < edgeB) outHeight[0] = edgeB;
                                else if (outHeight[0] > edgeA) outHeight[0] = edgeA;
                            }
                            break;
                        }
                        row += 9;
                    }
                    break;
                }
                // A half turn negates local x and z.
                case 2048: {
                    int row = 0;
                    while (true) {
                        if (row >= modelData.getCoefficients().length) break;
                        if (progress < modelData.getCoefficients()[row]) {
                            int span = modelData.getCoefficients()[row - 9] - modelData.getCoefficients()[row];
                            long r = modelData.getCoefficients()[row - 9] - progress << 12;
                            long t = r / (long)span;

                            scratchPos.x = -(modelData.getCoefficients()[row - 8] + ((int)t * (modelData.getCoefficients()[row + 1] - modelData.getCoefficients()[row - 8]) >> 12)) + (int)(originX + RaceController.offsetX);
                            scratchPos.y = modelData.getCoefficients()[row - 7] + ((int)t * (modelData.getCoefficients()[row + 2] - modelData.getCoefficients()[row - 7]) >> 12);
                            scratchPos.z = -(modelData.getCoefficients()[row - 6] + ((int)t * (modelData.getCoefficients()[row + 3] - modelData.getCoefficients()[row - 6]) >> 12)) + (int)(originZ + RaceController.offsetY);

                            scratchRot.x = -(modelData.getCoefficients()[row - 5] + ((int)t * (modelData.getCoefficients()[row + 4] - modelData.getCoefficients()[row - 5]) >> 12));
                            scratchRot.y = modelData.getCoefficients()[row - 4] + ((int)t * (modelData.getCoefficients()[row + 5] - modelData.getCoefficients()[row - 4]) >> 12);
                            scratchRot.z = -(modelData.getCoefficients()[row - 3] + ((int)t * (modelData.getCoefficients()[row + 6] - modelData.getCoefficients()[row - 3]) >> 12));

                            int edgeA = modelData.getCoefficients()[row - 2] + ((int)t * (modelData.getCoefficients()[row + 7] - modelData.getCoefficients()[row - 2]) >> 12);
                            int edgeB = modelData.getCoefficients()[row - 1] + ((int)t * (modelData.getCoefficients()[row + 8] - modelData.getCoefficients()[row - 1]) >> 12);
                            if (edgeA <= edgeB) {
                                if (outHeight[0] < edgeA) outHeight[0] = edgeA;
                                else if (outHeight[0] > edgeB) outHeight[0] = edgeB;
                            } else {
                                if (outHeight[0] < edgeB) outHeight[0] = edgeB;
                                else if (outHeight[0] > edgeA) outHeight[0] = edgeA;
                            }
                            break;
                        }
                        row += 9;
                    }
                    break;
                }
                // Three quarters of a turn maps local x to world z and local z to world -x.
                case 3072: {
                    int row = 0;
                    while (true) {
                        if (row >= modelData.getCoefficients().length) break;
                        if (progress < modelData.getCoefficients()[row]) {
                            int span = modelData.getCoefficients()[row - 9] - modelData.getCoefficients()[row];
                            long r = modelData.getCoefficients()[row - 9] - progress << 12;
                            long t = r / (long)span;

                            scratchPos.z = modelData.getCoefficients()[row - 8] + ((int)t * (modelData.getCoefficients()[row + 1] - modelData.getCoefficients()[row - 8]) >> 12) + (int)(originZ + RaceController.offsetY);
                            scratchPos.y = modelData.getCoefficients()[row - 7] + ((int)t * (modelData.getCoefficients()[row + 2] - modelData.getCoefficients()[row - 7]) >> 12);
                            scratchPos.x = -(modelData.getCoefficients()[row - 6] + ((int)t * (modelData.getCoefficients()[row + 3] - modelData.getCoefficients()[row - 6]) >> 12)) + (int)(originX + RaceController.offsetX);

                            scratchRot.z = modelData.getCoefficients()[row - 5] + ((int)t * (modelData.getCoefficients()[row + 4] - modelData.getCoefficients()[row - 5]) >> 12);
                            scratchRot.y = modelData.getCoefficients()[row - 4] + ((int)t * (modelData.getCoefficients()[row + 5] - modelData.getCoefficients()[row - 4]) >> 12);
                            scratchRot.x = -(modelData.getCoefficients()[row - 3] + ((int)t * (modelData.getCoefficients()[row + 6] - modelData.getCoefficients()[row - 3]) >> 12));

                            int edgeA = modelData.getCoefficients()[row - 2] + ((int)t * (modelData.getCoefficients()[row + 7] - modelData.getCoefficients()[row - 2]) >> 12);
                            int edgeB = modelData.getCoefficients()[row - 1] + ((int)t * (modelData.getCoefficients()[row + 8] - modelData.getCoefficients()[row - 1]) >> 12);
                            if (edgeA <= edgeB) {
                                if (outHeight[0] < edgeA) outHeight[0] = edgeA;
                                else if (outHeight[0] > edgeB) outHeight[0] = edgeB;
                            } else {
                                if (outHeight[0] < edgeB) outHeight[0] = edgeB;
                                else if (outHeight[0] > edgeA) outHeight[0] = edgeA;
                            }
                            break;
                        }
                        row += 9;
                    }
                    break;
                }
            }

            // Add vertical offset
            scratchPos.y += outHeight[1];

            // Shift the position by outHeight[0] along the normalized direction
            scratchRot.normalize();
            // outHeight[0] is fixed point with 4096 as 1, multiplied by the normalized vector and
            // then shifted right by 12. For example, 2048 along (4096, 0, 0) gives (2048 * 4096)
            // >> 12 = 2048 on x. The direction of travel picks the sign.
            if (forward) {
                scratchPos.x -= (outHeight[0] * scratchRot.x) >> 12;
                scratchPos.y -= (outHeight[0] * scratchRot.y) >> 12;
                scratchPos.z -= (outHeight[0] * scratchRot.z) >> 12;
            } else {
                scratchPos.x += (outHeight[0] * scratchRot.x) >> 12;
                scratchPos.y += (outHeight[0] * scratchRot.y) >> 12;
                scratchPos.z += (outHeight[0] * scratchRot.z) >> 12;
            }

            // Build side and up vectors from the direction and world Y axis via cross products
            scratchMatrix.set(0, 4096, 0);
            // Crossing the vector with world up (0, 4096, 0) gives an axis perpendicular to both;
            // it is normalized so it is a unit axis again.
            scratchTransform.copyFrom(scratchRot);
            scratchTransform.crossAssign(scratchMatrix);
            scratchTransform.normalize();
            // Crossing that axis with the vector gives an up axis perpendicular to both, so the
            // three axes are mutually orthogonal.
            scratchMatrix.copyFrom(scratchTransform);
            scratchMatrix.crossAssign(scratchRot);

            // Reverse travel flips two axes and keeps up, so the frame turns half around instead
            // of being mirrored.
            if (!forward) {
                scratchTransform.x = -scratchTransform.x;
                scratchTransform.y = -scratchTransform.y;
                scratchTransform.z = -scratchTransform.z;
                scratchRot.x = -scratchRot.x;
                scratchRot.y = -scratchRot.y;
                scratchRot.z = -scratchRot.z;
            }

            // Writes the three axes and the position into the caller's matrix.
            matrix.setAxes(scratchRot, scratchMatrix, scratchTransform);
            matrix.setTranslation(scratchPos);

            // Return the distance left to the segment's end
            return forward ?
                progress - 1 : modelData.getCoefficients()[modelData.getCoefficients().length - 9] - progress - 1;
        } else {
            // Past end of segment — the negative distance is how far the next segment is entered
            return forward ?
                progress - 1 : modelData.getCoefficients()[modelData.getCoefficients().length - 9] - progress - 1;
        }
    }

    /**
     * Returns null after release.
     */
    public final Listener getAttachments() { return attachments; }

    // Release model data and attachments
    public final void release() {
        // After this, path and facing queries cannot run, because both read modelData.
        modelData = null;
        // Releases the actors before dropping the list; the null check lets release run twice.
        if (attachments != null) attachments.releaseAll();
        attachments = null;
    }

    /**
     * The null checks keep later constructions from replacing vectors that earlier segments
     * already share.
     */
    private static void initScratch() {
        if (scratchPos == null) scratchPos = new Vector3D3();
        if (scratchRot == null) scratchRot = new Vector3D3();
        if (scratchMatrix == null) scratchMatrix = new Vector3D3();
        if (scratchTransform == null) scratchTransform = new Vector3D3();
    }

    // Update forward-facing flag based on connection type and coefficients
    private void updateFacing() {
        // Compares the first and last record's x (indexes 1 and length - 8) or z (indexes 3 and
        // length - 6). Kinds 1 and 2 count as forward when the value rises along the path, kinds 3
        // and 4 when it falls, e.g. kind 1 with x going from -2000 to 2000 is true.
        switch (kind) {
            case 1:
                if (modelData.getCoefficients()[1] < modelData.getCoefficients()[modelData.getCoefficients().length - 8]) facingForward = true;
                else facingForward = false;
                break;
            case 2:
                if (modelData.getCoefficients()[3] < modelData.getCoefficients()[modelData.getCoefficients().length - 6]) facingForward = true;
                else facingForward = false;
                break;
            case 3:
                if (modelData.getCoefficients()[1] > modelData.getCoefficients()[modelData.getCoefficients().length - 8]) facingForward = true;
                else facingForward = false;
                break;
            case 4:
                if (modelData.getCoefficients()[3] > modelData.getCoefficients()[modelData.getCoefficients().length - 6]) facingForward = true;
                else facingForward = false;
                break;
            default:
                // Exit side 0 returns without changing the flag.
                return;
        }
    }

    // Find a model whose connection type matches previous segment's exit
    // Tries all 4 connection types in random order until a match is found
    private int findMatchingModel(Random random, LevelLoader levelData, ModelInstance prev) {
        // A random start model and start side let equally valid matches come up in varied order.
        int modelIdx = random.nextInt(levelData.getModels().length);
        int connType = random.nextInt(4) + 1;

        // Visits each model once, wrapping the index, and tries all four sides on each. connType
        // carries over between models, and after four steps it is back at the same side.
        for (int i = 0; i < levelData.getModels().length; i++) {
            modelData = levelData.getModels()[modelIdx];
            for (int j = 0; j < 4; j++) {
                switch (connType) {
                    case 1:
                        // A match needs entry bit 1, a side key equal to the previous exit key,
                        // and a different model object than the previous segment, so one model
                        // never follows itself.
                        if ((modelData.getConnectionFlags() & 1) != 0 && modelData.getSide1Key() == prev.typeKey && prev.modelData != modelData) {
                            // The exit checks are plain ifs, so the last set bit wins, e.g. bits
                            // 32 and 128 give kind 4. With no exit bit set, kind and typeKey stay
                            // 0.
                            if ((modelData.getConnectionFlags() & 32) != 0) { kind = 2; typeKey = modelData.getSide2Key(); }
                            if ((modelData.getConnectionFlags() & 64) != 0) { kind = 3; typeKey = modelData.getSide3Key(); }
                            if ((modelData.getConnectionFlags() & 128) != 0) { kind = 4; typeKey = modelData.getSide4Key(); }
                            return 1;
                        }
                        break;
                    case 2:
                        if ((modelData.getConnectionFlags() & 2) != 0 && modelData.getSide2Key() == prev.typeKey && prev.modelData != modelData) {
                            // Here the exit order is 1, 3, 4, so 4 beats 3 and 3 beats 1.
                            if ((modelData.getConnectionFlags() & 16) != 0) { kind = 1; typeKey = modelData.getSide1Key(); }
                            if ((modelData.getConnectionFlags() & 64) != 0) { kind = 3; typeKey = modelData.getSide3Key(); }
                            if ((modelData.getConnectionFlags() & 128) != 0) { kind = 4; typeKey = modelData.getSide4Key(); }
                            return 2;
                        }
                        break;
                    case 3:
                        if ((modelData.getConnectionFlags() & 4) != 0 && modelData.getSide3Key() == prev.typeKey && prev.modelData != modelData) {
                            // Exit order 2, 1, 4, so 4 beats 1 and 1 beats 2.
                            if ((modelData.getConnectionFlags() & 32) != 0) { kind = 2; typeKey = modelData.getSide2Key(); }
                            if ((modelData.getConnectionFlags() & 16) != 0) { kind = 1; typeKey = modelData.getSide1Key(); }
                            if ((modelData.getConnectionFlags() & 128) != 0) { kind = 4; typeKey = modelData.getSide4Key(); }
                            return 3;
                        }
                        break;
                    case 4:
                        if ((modelData.getConnectionFlags() & 8) != 0 && modelData.getSide4Key() == prev.typeKey && prev.modelData != modelData) {
                            // Exit order 2, 3, 1, so side 1 beats 3 and 3 beats 2.
                            if ((modelData.getConnectionFlags() & 32) != 0) { kind = 2; typeKey = modelData.getSide2Key(); }
                            if ((modelData.getConnectionFlags() & 64) != 0) { kind = 3; typeKey = modelData.getSide3Key(); }
                            if ((modelData.getConnectionFlags() & 16) != 0) { kind = 1; typeKey = modelData.getSide1Key(); }
                            return 4;
                        }
                        break;
                }
                // Wraps from side 4 back to side 1.
                connType++;
                if (connType > 4) connType = 1;
            }
            modelIdx++;
            if (modelIdx >= levelData.getModels().length) modelIdx = 0;
        }

        // No model fits; modelData is left on the model tried last.
        return 0;
    }

    // Build actor attachments from model data descriptors
    private void attachParts(long mapMode) {
        // Attach static elements
        for (int i = 0; modelData.getElementIds() != null && i < modelData.getElementIds().length; i++) {
            // A null element from Assets is skipped, and the loop condition re-checks for a null
            // id array on each pass.
            Element el = Assets.getElement(modelData.getElementIds()[i]);
            if (el != null) {
                // The position, rotation and scale arrays hold three ints per element starting at
                // i * 3, so each must be at least three times the id count.
                el.setPosition(modelData.getElementPositions()[i * 3], modelData.getElementPositions()[i * 3 + 1], modelData.getElementPositions()[i * 3 + 2]);
                el.setRotation(modelData.getElementRotations()[i * 3], modelData.getElementRotations()[i * 3 + 1], modelData.getElementRotations()[i * 3 + 2]);
                el.setScale(modelData.getElementScales()[i * 3], modelData.getElementScales()[i * 3 + 1], modelData.getElementScales()[i * 3 + 2]);
                drawList.addChild(el);
            }
        }

        // Spawn dynamic actors
        for (int i = 0; modelData.getActorTypes() != null && i < modelData.getActorTypes().length; i++) {
            // Actor positions and rotations use the same three-per-entry layout, and drawList and
            // mapMode are passed to the factory.
            Actor actor = SpawnFactory.spawn(
                modelData.getActorTypes()[i],
                modelData.getActorPositions()[i * 3], modelData.getActorPositions()[i * 3 + 1], modelData.getActorPositions()[i * 3 + 2],
                modelData.getActorRotations()[i * 3], modelData.getActorRotations()[i * 3 + 1], modelData.getActorRotations()[i * 3 + 2],
                drawList, mapMode
            );
            // Only actors that actually spawned are tracked for release, and both of their nodes
            // join the draw list.
            if (actor != null) {
                attachments.add(actor);
                drawList.addChild(actor.getNode());
                drawList.addChild(actor.getSecondaryNode());
            }
        }
    }
}
