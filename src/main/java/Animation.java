/**
 * Plays a keyframed translation animation over a list of parts, which addPart grows by copying
 * into an array one slot longer. setTime sets the clock, marks the animation active and takes the
 * longest part duration as its length. Each advance moves the clock, and for every part with both
 * children and keyframes it interpolates an (x, y, z) offset and applies it to all children,
 * negating the axes picked by the axis code. flags starts without FLAG_ACTIVE, so advance does
 * nothing until setTime has run.
 */
public final class Animation
{
	public static final byte	FLAG_REPEAT		= 2;
	public static final byte	FLAG_ACTIVE		= 4;

	public byte					flags			= 1;
	public int					duration;

	private ModelPart[]			parts;

	private int					time;

	private Animation(byte a_flags)
	{
	}

	public Animation()
	{
		this((byte) 1);
	}

	public final void setTime(int a_time)
	{
		flags |= FLAG_ACTIVE;

		time = a_time;
		// With no parts, duration stays 0, so the first advance from a nonnegative time already
		// meets the end check.
		duration = 0;

		if (parts != null)
		{
			for (int b_p = parts.length - 1; b_p >= 0; b_p--)
			{
				if (parts[b_p].getDuration() > duration)
				{
					duration = parts[b_p].getDuration();
				}
			}
		}
	}

	public final void addPart(ModelPart a_part)
	{
		if (parts == null)
		{
			parts = new ModelPart[1];
			parts[0] = a_part;
		}
		else
		{
			ModelPart[] b_pa = new ModelPart[parts.length + 1];

			System.arraycopy(parts, 0, b_pa, 0, parts.length);
			b_pa[parts.length] = a_part;

			parts = b_pa;
		}
	}

	public final void advance(int a_t, byte a_axis)
	{
		if ((flags & FLAG_ACTIVE) != 0)
		{
			time += a_t;

			if (parts != null)
			{
				for (int b_p = parts.length - 1; b_p >= 0; b_p--)
				{
					ModelPart b_part = parts[b_p];
					int b_t = time;
					byte b_axis = a_axis;

					ModelPart b_p2 = b_part;

					if (b_p2.children != null && b_p2.keyframes != null)
					{
						// The loop below leaves b_i on the last group whose time is below b_t:
						// with keys at 0, 10 and 20 (indices 0, 4, 8) and b_t 15 it stops at 4,
						// and a key equal to b_t is passed over.
						int b_i;

						// Keyframes are stored as (time, x, y, z) groups
						for (b_i = b_p2.keyframes.length - 4; b_i >= 0 && b_p2.keyframes[b_i] >= b_t; b_i -= 4)
						{
						}

						// Before the first key, its pose is held.
						if (b_i < 0)
						{
							b_i = 0;
							b_t = b_p2.keyframes[0];
						}

						int b_x;
						int b_y;
						int b_z;

						// At or past the last key its values are held, which also keeps b_i + 4
						// inside the array.
						if (b_i == b_p2.keyframes.length - 4)
						{
							b_x = b_p2.keyframes[b_i + 1];
							b_y = b_p2.keyframes[b_i + 2];
							b_z = b_p2.keyframes[b_i + 3];
						}
						else
						{
							// The fraction is in 12-bit fixed point, with 4096 meaning 1: keys at
							// 10 and 20 with b_t 15 give 2048, so an x going from 0 to 100 becomes
							// 50.
							int b_lerp = ((b_t - b_p2.keyframes[b_i]) << 12) / (b_p2.keyframes[b_i + 4] - b_p2.keyframes[b_i]);

							b_x = b_p2.keyframes[b_i + 1] + ((b_lerp * (b_p2.keyframes[b_i + 5] - b_p2.keyframes[b_i + 1])) >> 12);
							b_y = b_p2.keyframes[b_i + 2] + ((b_lerp * (b_p2.keyframes[b_i + 6] - b_p2.keyframes[b_i + 2])) >> 12);
							b_z = b_p2.keyframes[b_i + 3] + ((b_lerp * (b_p2.keyframes[b_i + 7] - b_p2.keyframes[b_i + 3])) >> 12);
						}

						// The axis code works as a bit mask: 1 negates x, 2 negates y and 4
						// negates z, while 0 and values above 7 apply the offset unchanged.
						switch (b_axis)
						{
							case 1: // X
								for (int b_c = b_p2.children.length - 1; b_c >= 0; b_c--)
								{
									b_p2.children[b_c].translate(-b_x, b_y, b_z);
								}
								break;
							case 2: // Y
								for (int b_c = b_p2.children.length - 1; b_c >= 0; b_c--)
								{
									b_p2.children[b_c].translate(b_x, -b_y, b_z);
								}
								break;
							case 3: // XY
								for (int b_c = b_p2.children.length - 1; b_c >= 0; b_c--)
								{
									b_p2.children[b_c].translate(-b_x, -b_y, b_z);
								}
								break;
							case 4: // Z
								for (int b_c = b_p2.children.length - 1; b_c >= 0; b_c--)
								{
									b_p2.children[b_c].translate(b_x, b_y, -b_z);
								}
								break;
							case 5: // XZ
								for (int b_c = b_p2.children.length - 1; b_c >= 0; b_c--)
								{
									b_p2.children[b_c].translate(-b_x, b_y, -b_z);
								}
								break;
							case 6: // YZ
								for (int b_c = b_p2.children.length - 1; b_c >= 0; b_c--)
								{
									b_p2.children[b_c].translate(b_x, -b_y, -b_z);
								}
								break;
							case 7: // XYZ
								for (int b_c = b_p2.children.length - 1; b_c >= 0; b_c--)
								{
									b_p2.children[b_c].translate(-b_x, -b_y, -b_z);
								}
								break;
							default:
								for (int b_c = b_p2.children.length - 1; b_c >= 0; b_c--)
								{
									b_p2.children[b_c].translate(b_x, b_y, b_z);
								}
								break;
						}
					}
				}
			}

			if (time >= duration)
			{
				if ((flags & FLAG_REPEAT) != 0)
				{
					// Only one duration is subtracted, so any overshoot carries into the next
					// loop: duration 100 and time 130 leave 30.
					time -= duration;
				}
				else
				{
					flags &= ~FLAG_ACTIVE;
				}
			}
		}
	}
}
