/*
 * Stand-in for the phone's 3D engine (MascotCapsule micro3d v3), which no registry serves.
 * The renderer: it takes the calls and draws no models. Bound for a frame's 3D pass, it fills the
 * area it is bound to with black, as the engine's clear would, so the 2D drawn after the pass
 * lands on a fresh background.
 */
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private Graphics target;

    public void bind(Graphics g) {
        target = g;
        int color = g.getColor();
        g.setColor(0);
        g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        g.setColor(color);
    }

    public void release(Graphics g) {
        target = null;
    }

    public void flush() {
    }

    public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
    }

    public void drawFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
    }

    public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect,
            int command, int count, int[] vertices, int[] normals, int[] textureCoords, int[] colors) {
    }

    public void drawCommandList(Texture texture, int x, int y, FigureLayout layout, Effect3D effect,
            int[] commands) {
    }
}
