/**
 * Advances particle bodies by Verlet integration and resolves contacts. addParticle and addBody
 * push onto linked chains through next and parent, newest first. simulate moves each active body's
 * particles, 10-float records holding current values at offsets 4–6 and previous ones at 7–9, to
 * cur + (cur − prev), adding gravity·timeStep²·0.0005 at offset 5 (−0.1 for gravity −2, step 10),
 * then updates the node chain, calls setParent on node pairs whose offsets 4 and 6 differ by under
 * 1000, tests particles against nearby grid colliders until one collides, and calls solve on
 * active bodies. bodies is dereferenced unconditionally, so addBody must come first.
 */
public final class ClothSimulator
{
	private Body particles = null;
	private float speed;
	private float gravity;
	private float drag = 0.0f;
	private Collidable[] colliders;
	private TileCursor grid;
	private SceneNode3 bodies;
	
	public ClothSimulator()
	{
		this.speed = 0.0f;
		this.gravity = -2.0f;
		this.colliders = null;
		this.grid = null;
		this.bodies = null;
	}
	
	public final void reset()
	{
		this.particles = null;
		this.grid = null;
		this.bodies = null;
	}
	
	public final void solveParticles()
	{
		for(Body object = this.particles; object != null; object = object.next)
		{
			object.integrate();
		}
	}
	
	public final void simulate(final long timeStep)
	{
		float worldDamping = this.gravity * (timeStep * (float)timeStep * 0.0005f);
		for(Body object = this.particles; object != null; object = object.next)
		{
			if(!object.isActive())
			{
				continue;
			}
			int alpha_ = 0;
			for(int index_ = 0; index_ < object.particleCount; ++index_)
			{
				float olddata_a = object.values[alpha_ + 7];
				float olddata_b = object.values[alpha_ + 8];
				float olddata_c = object.values[alpha_ + 9];
				object.values[alpha_ + 7] = object.values[alpha_ + 4];
				object.values[alpha_ + 8] = object.values[alpha_ + 5];
				object.values[alpha_ + 9] = object.values[alpha_ + 6];
				object.values[alpha_ + 4] = object.values[alpha_ + 4] + (object.values[alpha_ + 4] - olddata_a);
				object.values[alpha_ + 5] = object.values[alpha_ + 5] + (object.values[alpha_ + 5] - olddata_b + worldDamping);
				object.values[alpha_ + 6] = object.values[alpha_ + 6] + (object.values[alpha_ + 6] - olddata_c);
				alpha_ += 10;
			}
			object.contact = -1;
		}
		this.bodies.update();
		for(SceneNode3 node_a = this.bodies; node_a != null && node_a.parent != null; node_a = node_a.parent)
		{
			for(SceneNode3 node_b = node_a.parent; node_b != null; node_b = node_b.parent)
			{
				if(!node_a.transform.isActive() || !node_b.transform.isActive() || Math.abs(node_a.transform.values[4] - node_b.transform.values[4]) >= 1000.0f || Math.abs(node_a.transform.values[6] - node_b.transform.values[6]) >= 1000.0f)
				{
					continue;
				}
				node_a.setParent(node_b);
			}
		}
		if(this.grid != null)
		{
			for(Body object = this.particles; object != null; object = object.next)
			{
				if(!object.isActive())
				{
					continue;
				}
				this.grid.setViewport((int)object.values[4], (int)object.values[6], 500);
				while(!this.grid.isDone())
				{
					Collidable col[] = this.grid.nextTileObjects();
					int alpha_ = 0;
					for(int index_ = 0; index_ < object.particleCount; ++index_)
					{
						for(int index_col = 0; index_col < col.length && !col[index_col].collides(object, alpha_); ++index_col)
						{
							
						}
						alpha_ += 10;
					}
				}
			}
		}
		for(Body object = this.particles; object != null; object = object.next)
		{
			if(object.isActive())
			{
				object.solve();
			}
		}
	}
	
	public final void addParticle(final Body object)
	{
		if(object != null)
		{
			object.next = this.particles;
		}
		this.particles = object;
	}
	
	public final void addBody(final SceneNode3 node)
	{
		if(node != null)
		{
			node.parent = this.bodies;
		}
		this.bodies = node;
	}
	
	public final void setGrid(final TileCursor grid)
	{
		this.grid = grid;
	}
}
