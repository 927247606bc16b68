/*
 * Holds a menu row: a label plus an optional array of choices with a selected index, shown as
 * "label: choice", or as the label alone when the current choice is empty or there are no choices.
 * nextOption and previousOption wrap around, so with 4 choices, next from 3 gives 0.
 */
import java.util.Vector;

public final class OptionItem
{
	private String		label;
	private String[]	options;

	private int			selected;

	public OptionItem	next;

	public int			rank;
	public Vector		subItems;

	public OptionItem(String a_label, String[] a_options)
	{
		label = a_label;
		options = a_options;

		selected = 0;
		subItems = null;
	}

	public final void dispose()
	{
		// Unbind
		label = null;

		if (options != null)
		{
			for (int b_i = 0; b_i < options.length; b_i++)
			{
				options[b_i] = null;
			}

			options = null;
		}

		subItems = null;

		// Unbind remaining chain
		if (next != null)
		{
			// Recurses along next, so disposing the head frees the whole chain.
			next.dispose();
			next = null;
		}
	}

	public final void setSelected(int a_i)
	{
		selected = a_i;
	}

	public final int getSelected()
	{
		return selected;
	}

	public final String getLabel()
	{
		return label;
	}

	public final String getDisplayText()
	{
		if (label == null)
		{
			return "";
		}

		if (getCurrentOption().equals(""))
		{
			return label;
		}

		return label + ": " + getCurrentOption();
	}

	public final String getCurrentOption()
	{
		if (options == null)
		{
			return "";
		}

		// selected is not range-checked here, and setSelected stores any int it is given.
		return options[selected];
	}

	public final String getOption(int a_index)
	{
		if (options == null)
		{
			return "";
		}

		return options[a_index];
	}

	public final void nextOption()
	{
		if (options != null)
		{
			selected++;

			if (selected >= options.length)
			{
				selected = 0;
			}
		}
	}

	public final void previousOption()
	{
		if (options != null)
		{
			selected--;

			if (selected < 0)
			{
				selected = options.length - 1;
			}
		}
	}

	public final int getOptionCount()
	{
		if (options == null)
		{
			return 0;
		}

		return options.length;
	}
}
