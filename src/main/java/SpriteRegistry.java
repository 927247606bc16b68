/**
 * Keeps two static registries of parallel arrays keyed by int id: a plain one whose items are
 * built as TextureBank objects, and an alt one whose BaseEffect items also carry a kind, flag and
 * mode. register and registerAlt append entries, the name lookups scan names case-insensitively,
 * and getItem and getAltItem build each item on its first request. Both getters read ids or altIds
 * with no null check, so a matching register call must run first. clearAll releases built items
 * but keeps every registration.
 */
public class SpriteRegistry
{
	public static boolean loaded = false;

	/**
	 * Index i in ids, items, names and loadedFlags describes one entry, and register grows all
	 * four together.
	 */
	private static int[] ids;
	private static Task[] items;
	private static String[] names;
	private static boolean[] loadedFlags;

	private static int[] altIds;
	private static BaseEffect[] altItems;
	private static int[] altKinds;
	private static String[] altNames;
	private static boolean[] altLoaded;
	/**
	 * Id of the plain entry whose item getAltItem attaches; Integer.MIN_VALUE skips the
	 * attachment.
	 */
	private static int[] altFlags;
	private static int[] altModes;

	public static int idByName(String name)
	{
		if (names == null)
		{
			return -1;
		}

		for (int i = 0; i < names.length; i++)
		{
			// First match wins; names may repeat, because register detects duplicates by id only.
			if (name.equalsIgnoreCase(names[i]))
			{
				return ids[i];
			}
		}

		return -1;
	}

	public static int altIdByName(String name)
	{
		if (altNames == null)
		{
			return -1;
		}

		for (int i = 0; i < altNames.length; i++)
		{
			if (name.equalsIgnoreCase(altNames[i]))
			{
				return altIds[i];
			}
		}

		return -1;
	}

	public static int idByNameAndFlag(String name, int flag)
	{
		if (altNames == null)
		{
			return -1;
		}

		for (int i = 0; i < altNames.length; i++)
		{
			if (name.equalsIgnoreCase(altNames[i]) && (altFlags[i] == flag))
			{
				return altIds[i];
			}
		}

		return -1;
	}

	public static void register(int id, String name)
	{
		if (names == null)
		{
			names = new String[1];
			names[0] = name;

			items = new Task[1];

			ids = new int[1];
			ids[0] = id;

			loadedFlags = new boolean[1];
			loadedFlags[0] = false;
			return;
		}

		// A repeated id is ignored and keeps its first name.
		for (int i = 0; i < ids.length; i++)
		{
			if (id == ids[i])
			{
				return;
			}
		}

		// Each later registration copies every array into one a slot longer, so n registrations do
		// quadratic copying in total.
		String[] tempNames = new String[names.length + 1];
		System.arraycopy(names, 0, tempNames, 0, names.length);
		tempNames[names.length] = name;
		names = tempNames;

		Task[] tempItems = new Task[items.length + 1];
		System.arraycopy(items, 0, tempItems, 0, items.length);
		items = tempItems;

		int[] tempIds = new int[ids.length + 1];
		System.arraycopy(ids, 0, tempIds, 0, ids.length);
		tempIds[ids.length] = id;
		ids = tempIds;

		boolean[] tempLoaded = new boolean[loadedFlags.length + 1];
		System.arraycopy(loadedFlags, 0, tempLoaded, 0, loadedFlags.length);
		tempLoaded[loadedFlags.length] = false;
		loadedFlags = tempLoaded;
	}

	public static void registerWithFlag(int id, String name, int flag)
	{
		// Kind -1 makes getAltItem build a NamedDrawable, for which the mode is never used.
		registerAlt(id, name, -1, flag, -1);
	}

	public static void registerAlt(int id, String name, int kind, int flag, int mode)
	{
		if (altNames == null)
		{
			altNames = new String[1];
			altNames[0] = name;

			altKinds = new int[1];
			altKinds[0] = kind;

			altItems = new BaseEffect[1];

			altIds = new int[1];
			altIds[0] = id;

			altLoaded = new boolean[1];
			altLoaded[0] = false;

			altFlags = new int[1];
			altFlags[0] = flag;

			altModes = new int[1];
			altModes[0] = mode;
			return;
		}

		for (int i = 0; i < altIds.length; i++)
		{
			if (id == altIds[i])
			{
				return;
			}
		}

		String[] tempNames = new String[altNames.length + 1];
		System.arraycopy(altNames, 0, tempNames, 0, altNames.length);
		tempNames[altNames.length] = name;
		altNames = tempNames;

		int[] tempKinds = new int[altKinds.length + 1];
		System.arraycopy(altKinds, 0, tempKinds, 0, altKinds.length);
		tempKinds[altKinds.length] = kind;
		altKinds = tempKinds;

		BaseEffect[] tempItems = new BaseEffect[altItems.length + 1];
		System.arraycopy(altItems, 0, tempItems, 0, altItems.length);
		altItems = tempItems;

		int[] tempIds = new int[altIds.length + 1];
		System.arraycopy(altIds, 0, tempIds, 0, altIds.length);
		tempIds[altIds.length] = id;
		altIds = tempIds;

		boolean[] tempLoaded = new boolean[altLoaded.length + 1];
		System.arraycopy(altLoaded, 0, tempLoaded, 0, altLoaded.length);
		tempLoaded[altLoaded.length] = false;
		altLoaded = tempLoaded;

		int[] tempFlags = new int[altFlags.length + 1];
		System.arraycopy(altFlags, 0, tempFlags, 0, altFlags.length);
		tempFlags[altFlags.length] = flag;
		altFlags = tempFlags;

		int[] tempModes = new int[altModes.length + 1];
		System.arraycopy(altModes, 0, tempModes, 0, altModes.length);
		tempModes[altModes.length] = mode;
		altModes = tempModes;
	}

	public static Task getItem(int id)
	{
		for (int i = 0; i < ids.length; i++)
		{
			if (id == ids[i])
			{
				// Marked loaded on every lookup, cached or not; an unknown id falls through to
				// null.
				loadedFlags[i] = true;
				if (items[i] == null)
				{
					// Built from the registered name on first request and cached in items.
					String[] paths = {names[i]};
					items[i] = new TextureBank(paths);
					return items[i];
				}
				return items[i];
			}
		}

		return null;
	}

	public static BaseEffect getAltItem(int id)
	{
		for (int i = 0; i < altIds.length; i++)
		{
			if (id == altIds[i])
			{
				altLoaded[i] = true;
				if (altItems[i] == null)
				{
					if (altKinds[i] == -1)
					{
						altItems[i] = new NamedDrawable(altNames[i]);
					}
					else
					{
						// A mode of -1 falls back to slot 1.
						altItems[i] = new FigureAnimationNode(altNames[i], altKinds[i]);
						if (altItems[i] != null)
						{
							if (altModes[i] == -1)
							{
								altItems[i].setSlot(1);
							}
							else
							{
								altItems[i].setSlot(altModes[i]);
							}
						}
					}

					if ((altItems[i] != null) && (altFlags[i] != Integer.MIN_VALUE))
					{
						// Attaching here creates or reuses the plain item registered under the
						// flag's id.
						altItems[i].attach(getItem(altFlags[i]));
					}

					// The first request gets the cached node itself; later requests get duplicates
					// of it.
					return altItems[i];
				}
				else
				{
					BaseEffect newItem = (BaseEffect) altItems[i].duplicate();
					newItem.translateLocal(0, 0, 0);
					newItem.rotateLocal(0, 0, 0);
					// Copies start at zero translation and rotation with scale 4096 on each axis,
					// whatever the cached node holds.
					newItem.resetScale(4096, 4096, 4096);
					return newItem;
				}
			}
		}

		return null;
	}

	/**
	 * Disposes alt items before calling execute on plain items, nulling both; names, ids and flags
	 * stay, so the next get rebuilds lazily.
	 */
	public static void clearAll()
	{
		for (int i = 0; altItems != null && i < altItems.length; i++)
		{
			if (altItems[i] != null)
			{
				altItems[i].dispose();
				altItems[i] = null;
			}
		}

		for (int i = 0; items != null && i < items.length; i++)
		{
			if (items[i] != null)
			{
				items[i].execute();
				items[i] = null;
			}
		}
	}
}
