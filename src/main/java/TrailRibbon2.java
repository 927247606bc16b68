/**
 * Draws a fading trail as a ring of 15 flat quads in one mesh. Each update widens the existing
 * quads and ages and darkens them. When intensity exceeds 0.2, it also writes a new quad around
 * the transform's position, moved along its third column. The write position advances one quad per
 * update whether or not a quad is written, wrapping after 15, and the buffers are pushed to the
 * mesh every time. direction, origin and offset are static, so all instances share them.
 */
public final class TrailRibbon2
{
    public TrailRibbon2()
    {
        growRate = 10;
        mesh = ActorBase.createWithId(15, (byte)2);
        writeIndex = 0;
        // The mesh is attached to the terrain effect only when the registry finds it, that is when
        // the id is not -1.
        int effectId = AssetRegistry.findEffectId((new StringBuffer(String.valueOf(AssetPaths.texturePath))).append("terrain").toString());
        if(effectId != -1)
        {
            mesh.attachTo(AssetRegistry.getEffect(effectId));
        }
        mesh.setDrawOrder(2);
        // Eight color values per quad for 15 quads; the update later rewrites only the even
        // entries of each group.
        colors = new int[120];
        for(int i = 0; i < colors.length; i += 8)
        {
            colors[i] = 224;
            colors[i + 1] = 224;
            colors[i + 2] = 255;
            colors[i + 3] = 224;
            colors[i + 4] = 255;
            colors[i + 5] = 255;
            colors[i + 6] = 224;
            colors[i + 7] = 255;
        }

        // 180 ints are 15 quads times four vertices times x, y and z.
        vertices = new int[180];
        ages = new int[colors.length / 8];
        // The static vectors are created by the first instance only and reused by every later one.
        if(direction == null)
        {
            direction = new Vector3D3();
            origin = new Vector3D3();
            offset = new Vector3D3();
        }
    }

    public final void release()
    {
        mesh.onRelease();
        mesh = null;
    }

    public final void update(Transform3D transform, float intensity)
    {
        direction = transform.getColumn2Into(direction);
        origin.set(0, 0, 0);
        offset.copyFrom(direction);
        // scale the direction down to trail units
        offset.x = (offset.x << 12) / 98304;
        offset.y = (offset.y << 12) / 98304;
        offset.z = (offset.z << 12) / 98304;
        // The growth step is at least 3: a growRate of 10 gives 5 at intensity 0.5 and 3 at
        // intensity 0.1.
        int grow = FixedMath.max(3, (int)((float)growRate * intensity));
        for(int i = 0; i < vertices.length; i += 12)
        {
            // A quad wider than 1000 in x has its x and z coordinates zeroed instead of growing
            // further; the y values are kept.
            if(FixedMath.abs(vertices[i] - vertices[i + 3]) > 1000)
            {
                vertices[i] = 0;
                vertices[i + 2] = 0;
                vertices[i + 3] = 0;
                vertices[i + 5] = 0;
                vertices[i + 6] = 0;
                vertices[i + 8] = 0;
                vertices[i + 9] = 0;
                vertices[i + 11] = 0;
                continue;
            }
            // Each corner moves outward on both axes, so a quad's width and depth each increase by
            // twice grow per update.
            vertices[i] -= grow;
            vertices[i + 2] += grow;
            vertices[i + 3] += grow;
            vertices[i + 5] += grow;
            vertices[i + 6] += grow;
            vertices[i + 8] -= grow;
            vertices[i + 9] -= grow;
            vertices[i + 11] -= grow;
        }

        for(int i = 0; i < ages.length; i++)
            ages[i]++;


        int quad = 0;
        int level = 0;
        for(int k = 0; k < colors.length; k += 8)
        {
            // Brightness drops one step every 4 updates of age, capped at 4 steps of 32; age 9
            // gives a fade of 64, which turns 224 into 160 and 255 into 191.
            level = ages[quad] / 4;
            if(level > 4)
                level = 4;
            int fade = level << 5;
            colors[k] = 224 - fade;
            colors[k + 2] = 255 - fade;
            colors[k + 4] = 255 - fade;
            colors[k + 6] = 224 - fade;
            quad++;
        }

        if(intensity > 0.2F)
        {
            Vector3D3 v = transform.getTranslation();
            v.add(offset);
            // level is reused here as the new quad's half-width: 50 plus 50 times intensity, so an
            // intensity of 0.5 gives a quad 150 wide.
            level = 50 + (int)(50F * intensity);
            vertices[writeIndex] = v.x - level;
            vertices[writeIndex + 1] = v.y;
            vertices[writeIndex + 2] = v.z + level;
            vertices[writeIndex + 3] = v.x + level;
            vertices[writeIndex + 4] = v.y;
            vertices[writeIndex + 5] = v.z + level;
            vertices[writeIndex + 6] = v.x + level;
            vertices[writeIndex + 7] = v.y;
            vertices[writeIndex + 8] = v.z - level;
            vertices[writeIndex + 9] = v.x - level;
            vertices[writeIndex + 10] = v.y;
            vertices[writeIndex + 11] = v.z - level;
            // Resets the age so the new quad starts at full brightness.
            ages[writeIndex / 12] = 0;
        }
        writeIndex += 12;
        if(writeIndex >= vertices.length)
            writeIndex = 0;
        ((TexturedFigure)mesh).setBuffers(vertices, colors);
    }

    /**
     * Moves every coordinate to -10000 and pushes the buffers; ages and the write position keep
     * their values.
     */
    public final void clear()
    {
        for(int i = 0; i < vertices.length; i++)
            vertices[i] = -10000;

        ((TexturedFigure)mesh).setBuffers(vertices, colors);
    }

    /**
     * Chooses between the timeline's unculled and normal attachment for the trail mesh.
     */
    public final void attachTo(Timeline timeline, boolean unculled)
    {
        if(unculled)
        {
            timeline.attachUnculled(mesh);
            return;
        } else
        {
            timeline.attach(mesh);
            return;
        }
    }

    private int growRate;
    private ActorBase mesh;
    private int colors[];
    private int vertices[];
    private int writeIndex;
    private int ages[];
    private static Vector3D3 direction;
    private static Vector3D3 origin;
    private static Vector3D3 offset;
}
