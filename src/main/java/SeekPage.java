/*
 * A panel of stacked child controls with a header row and a footer bar, laid out so that its
 * bottom edge sits at Game.selectedItem. reset picks the selected child, lets the children refresh
 * through handleAction, then measures them and places them top to bottom. setOffset repeats the
 * placement each frame, draws the panel, the footer bar and the header, and hands the frame time
 * to prevChild and nextChild. Each row is TextRenderer's label-0 height plus 4, and items are
 * separated by the scaled spacing.
 */
import javax.microedition.lcdui.Image;

public final class SeekPage extends ImageControl
{
    private boolean loop = true;
    private int spacing;

    public SeekPage(Image image, int unused, boolean flag)
    {
        super(image, 49);
        // Gap between items and around the header and footer, 4 scaled by MathUtil2.scaleX.
        this.spacing = MathUtil2.scaleX(4);
    }

    public final void reset()
    {
        SeekPage panel = this;

        // With wrapAround the selection is dropped, so the branch below picks a new one.
        if (this.wrapAround)
        {
            panel.index = -1;
        }

        updateParts:
        {
            itemsUpdated:
            {
                // With no controller and no selection, every child is refreshed and disabled, then
                // the first child that has an owner is enabled and selected; if none has one,
                // index stays 0.
                if (panel.controller == null)
                {
                    if (panel.index == -1)
                    {
                        panel.index = 0;

                        if (panel.children != null)
                        {
                            for (int i = 0; i < panel.children.length; ++i)
                            {
                                panel.children[i].handleAction();
                                panel.children[i].disable();
                            }

                            // Select the first selectable item
                            int i = 0;

                            while (true)
                            {
                                if (i >= panel.children.length)
                                {
                                    break;
                                }

                                if (panel.children[i].hasOwner())
                                {
                                    panel.children[i].enable();
                                    panel.index = i;
                                    break;
                                }

                                ++i;
                            }

                            break itemsUpdated;
                        }

                        // Without children the prevChild and nextChild are not updated
                        break updateParts;
                    }

                    // A selection already exists, so the children are only refreshed.
                    for (int i = 0; panel.children != null && i < panel.children.length; ++i)
                    {
                        panel.children[i].handleAction();
                    }
                }
                else
                {
                    // With a controller only it is refreshed, and the children are neither
                    // measured nor placed below.
                    panel.controller.handleAction();
                }
            }

            if (panel.prevChild != null)
            {
                panel.prevChild.handleAction();
            }

            if (panel.nextChild != null)
            {
                panel.nextChild.handleAction();
            }
        }

        // handleAction runs before getHeight2, so each height is measured after the child
        // refreshes.
        int totalHeight = 0;

        if (this.controller == null)
        {
            for (int i = 0; this.children != null && i < this.children.length; ++i)
            {
                this.children[i].handleAction();
                this.children[i].setWidth(Game.menuIndex);
                totalHeight += this.children[i].getHeight2() + this.spacing;
            }
        }

        // Children plus two rows plus one spacing: with a label height of 12, spacing 4 and two
        // children 20 high, 48 + 16 + 16 + 4 = 84.
        this.screenHeight = totalHeight + (TextRenderer.getLabelHeight(0) + 4) + (TextRenderer.getLabelHeight(0) + 4) + this.spacing;
        this.fillColor = Colors.semiTransparent;
        int y = TextRenderer.getLabelHeight(0) + 4 + this.spacing;

        if (this.controller == null)
        {
            for (int i = 0; this.children != null && i < this.children.length; ++i)
            {
                // Positions are relative to the panel's bottom at Game.selectedItem: in the
                // example the children get selectedItem - 64 and selectedItem - 40, leaving 20
                // below the last one for spacing and the footer row.
                this.children[i].setOriginY(Game.selectedItem - this.screenHeight + y);
                y += this.children[i].getHeight2() + this.spacing;
            }
        }

        this.offsetY = 0;
    }

    protected final void onResize(int width, int height)
    {
    }

    public final void setOffset(int time)
    {
        int y = TextRenderer.getLabelHeight(0) + 4 + this.spacing;

        if (this.controller == null)
        {
            for (int i = 0; this.children != null && i < this.children.length; ++i)
            {
                this.children[i].setOriginY(Game.selectedItem - this.screenHeight + y);
                y += this.children[i].getHeight2() + this.spacing;
            }
        }

        // Rebuilt from where the loop stopped, so it matches reset's value while no child height
        // changes: 68 + 16 = 84 in the example, and 20 + 16 = 36 with a controller.
        this.screenHeight = y + (TextRenderer.getLabelHeight(0) + 4);
        this.fillColor = this.screenHeight;
        super.setOffset(time);
        Game.patternFill.setColor(3886149);
        // Footer bar, one label row high, along the bottom edge at Game.height.
        Game.patternFill.fillRect(0, Game.height - (TextRenderer.getLabelHeight(0) + 4), Game.width, TextRenderer.getLabelHeight(0) + 4);
        this.drawHeader(0);

        if (this.loop)
        {
            // Each neighbour child that is present gets handleKey with the same frame time.
            if (this.prevChild != null)
            {
                this.prevChild.handleKey(time);
            }

            if (this.nextChild != null)
            {
                this.nextChild.handleKey(time);
            }
        }
        else
        {
            if (this.children[this.index].getOwner().isReady() && this.prevChild != null)
            {
                this.prevChild.handleKey(time);
            }

            if (this.nextChild != null)
            {
                this.nextChild.handleKey(time);
            }
        }
    }

    public final void show()
    {
        super.show();
    }

    public final void hide()
    {
        super.hide();
    }
}
