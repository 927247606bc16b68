/*
 * A CameraTarget whose render and update ignore their arguments and do nothing.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class NullEffect extends CameraTarget
{
    public final void render(CameraBase camera, Graphics3D graphics, Effect3D effect)
    {}
    
    public final void update(long tick)
    {}
}
