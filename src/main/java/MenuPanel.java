import javax.microedition.lcdui.Image;

public final class MenuPanel extends ImageControl
{
    private boolean loop = true;
    private int spacing;

    public MenuPanel(Image image, int unused, boolean flag)
    {
        super(image, 49);
        this.spacing = MathUtil2.fixed(4);
    }

    public final void relayout()
    {
        MenuPanel panel = this;

        if (this.dirty)
        {
            panel.currentIndex = -1;
        }

        updateParts:
        {
            itemsUpdated:
            {
                if (panel.overlay == null)
                {
                    if (panel.currentIndex == -1)
                    {
                        panel.currentIndex = 0;

                        if (panel.items != null)
                        {
                            for (int i = 0; i < panel.items.length; ++i)
                            {
                                panel.items[i].update();
                                panel.items[i].reset();
                            }

                            // Select the first selectable item
                            int i = 0;

                            while (true)
                            {
                                if (i >= panel.items.length)
                                {
                                    break;
                                }

                                if (panel.items[i].isSelectable())
                                {
                                    panel.items[i].select();
                                    panel.currentIndex = i;
                                    break;
                                }

                                ++i;
                            }

                            break itemsUpdated;
                        }

                        // Without items the header and footer are not updated
                        break updateParts;
                    }

                    for (int i = 0; i < panel.items.length; ++i)
                    {
                        panel.items[i].update();
                    }
                }
                else
                {
                    panel.overlay.update();
                }
            }

            if (panel.header != null)
            {
                panel.header.update();
            }

            if (panel.footer != null)
            {
                panel.footer.update();
            }
        }

        int totalHeight = 0;

        if (this.overlay == null)
        {
            for (int i = 0; this.items != null && i < this.items.length; ++i)
            {
                this.items[i].update();
                this.items[i].setWidth(Game.width);
                totalHeight += this.items[i].getHeight() + this.spacing;
            }
        }

        this.contentHeight = totalHeight + (TextRenderer.getLabelHeight(0) + 4) + (TextRenderer.getLabelHeight(0) + 4) + this.spacing;
        this.fillColor = Colors.semiTransparent;
        int y = TextRenderer.getLabelHeight(0) + 4 + this.spacing;

        if (this.overlay == null)
        {
            for (int i = 0; this.items != null && i < this.items.length; ++i)
            {
                this.items[i].setY(Game.height - this.contentHeight + y);
                y += this.items[i].getHeight() + this.spacing;
            }
        }

        this.offsetY = 0;
    }

    protected final void onResize(int width, int height)
    {
    }

    public final void paint(int time)
    {
        int y = TextRenderer.getLabelHeight(0) + 4 + this.spacing;

        if (this.overlay == null)
        {
            for (int i = 0; this.items != null && i < this.items.length; ++i)
            {
                this.items[i].setY(Game.height - this.contentHeight + y);
                y += this.items[i].getHeight() + this.spacing;
            }
        }

        this.contentHeight = y + (TextRenderer.getLabelHeight(0) + 4);
        this.fillColor = this.contentHeight;
        super.paint(time);
        Game.patternFill.setColor(3886149);
        Game.patternFill.fillRect(0, Game.height - (TextRenderer.getLabelHeight(0) + 4), Game.width, TextRenderer.getLabelHeight(0) + 4);
        this.drawHeader(0);

        if (this.loop)
        {
            if (this.header != null)
            {
                this.header.paint(time);
            }

            if (this.footer != null)
            {
                this.footer.paint(time);
            }
        }
        else
        {
            if (this.items[this.currentIndex].getBody().isEnabled() && this.header != null)
            {
                this.header.paint(time);
            }

            if (this.footer != null)
            {
                this.footer.paint(time);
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
