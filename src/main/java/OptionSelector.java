/*
 * Holds a title and a list of choice strings with a current selection that wraps at both ends. The
 * public tag, items and next fields let selectors be chained, and dispose clears this selector and
 * then each following one in the chain. A selector built with null options acts as an empty list
 * whose current option is the empty string.
 */
import java.util.Vector;

public final class OptionSelector
{
    private String title;
    private String[] options;
    private int selected;
    public int tag;
    public Vector items;
    public OptionSelector next;

    public OptionSelector(String title, String[] options)
    {
        this.title = title;
        this.options = options;
        this.selected = 0;
        this.items = null;
    }

    /**
     * Nulls each slot of the options array. The array passed to the constructor is stored as is,
     * so the caller's array is emptied too.
     */
    public final void dispose()
    {
        this.title = null;

        if (this.options != null)
        {
            for (int i = 0; i < this.options.length; ++i)
            {
                this.options[i] = null;
            }

            this.options = null;
        }

        this.items = null;

        if (this.next != null)
        {
            this.next.dispose();
            this.next = null;
        }
    }

    /**
     * The index must stay between 0 and getOptionCount() - 1, because getCurrentOption reads the
     * array directly.
     */
    public final void setSelected(int selected)
    {
        this.selected = selected;
    }

    public final int getSelected()
    {
        return this.selected;
    }

    public final String getTitle()
    {
        return this.title;
    }

    /**
     * Title "Sound" with current option "On" gives "Sound: On"; an empty option shows just the
     * title.
     */
    public final String getDisplayText()
    {
        if (this.title == null)
        {
            return "";
        }
        else
        {
            String option;
            return (option = this.getCurrentOption()).equals("") ? this.title : this.title + ": " + this.getCurrentOption();
        }
    }

    public final String getCurrentOption()
    {
        return this.options == null ? "" : this.options[this.selected];
    }

    public final String getOption(int index)
    {
        return this.options == null ? "" : this.options[index];
    }

    public final void selectNext()
    {
        if (this.options != null)
        {
            ++this.selected;

            if (this.selected >= this.options.length)
            {
                this.selected = 0;
            }
        }
    }

    public final void selectPrevious()
    {
        if (this.options != null)
        {
            --this.selected;

            if (this.selected < 0)
            {
                this.selected = this.options.length - 1;
            }
        }
    }

    public final int getOptionCount()
    {
        return this.options == null ? 0 : this.options.length;
    }
}
