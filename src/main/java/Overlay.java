/*
 * Holds the heads-up display images in static fields and draws them each frame. loadImages must
 * run before drawHud, which only null-checks the equipment arrays; the equipment images come one
 * pair per item of the current stage, named by item id. drawHud draws the weapon panel at the
 * bottom left, an energy bar at the bottom right filled with rows of pips for shield, hull and
 * boost, and a timer at the top left.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Overlay {
    private static Image energyBarImage;
    private static Image energyShieldImage; 
    private static Image energyHullImage;
    private static Image boostFlameImage;
    private static Image energyBoostImage;
    
    private static Image weaponsImage;
    private static Image weaponsAutoImage;
    
    private static Image[] equipmentImages;
    private static Image[] weaponNameImages;
    
    private Overlay() {}
    
    public static void loadImages() {
        // Any exception stops loading at that file and is only printed. Images loaded before it
        // stay set, and the rest keep their previous values.
        try {
            energyBarImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/energybar.png");
            energyShieldImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/energyShield.png");
            energyHullImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/energyHull.png");
            
            weaponsImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/weapons.png");
            weaponsAutoImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/weapons_auto.png");
            
            boostFlameImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/boostFlame.png");
            energyBoostImage = ImageUtil.loadDecryptedImage("/GOF/data/interface/energyBoost.png");
            
            EquipmentItem[] items = GameState2.getStage().getEquipment();
            
            // An empty equipment list leaves both arrays null, which drawHud treats as no
            // equipment to draw.
            if (items.length == 0) {
                items = null;
            }
            
            if (items != null) {
                equipmentImages = new Image[items.length];
                weaponNameImages = new Image[items.length];
                for (int i = 0; i < items.length; i++) {
                    equipmentImages[i] = ImageUtil.loadDecryptedImage(new StringBuffer().append("/GOF/data/interface/equipment/item_").append(items[i].getId()).append(".png").toString());
                    weaponNameImages[i] = ImageUtil.loadDecryptedImage(new StringBuffer().append("/GOF/data/interface/equipment/weapon_names_").append(items[i].getId()).append(".png").toString());
                } 
            } else {
                equipmentImages = null;
                weaponNameImages = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void unloadImages() {
        // The two boost images keep their references until the next loadImages replaces them.
        energyBarImage = null;
        energyShieldImage = null;
        energyHullImage = null;
        
        weaponsImage = null;
        weaponsAutoImage = null;
        
        equipmentImages = null;
        weaponNameImages = null;
    }
    
    public static void drawHud(long timerTicks, PlayerShip player, boolean autoFire) {
        Graphics g = Globals.graphics;
        
        // Globals.scoreMultiplier serves as the bottom edge y and Globals.frameCount as the right
        // edge x, each inset by 3 pixels.
        g.drawImage(autoFire ? weaponsAutoImage : weaponsImage, 3, Globals.scoreMultiplier - 3, Graphics.BOTTOM | Graphics.LEFT);
        
        if (equipmentImages != null) {
            // player.getPathIndex() selects the item, so it must be below the number of stage
            // items.
            g.drawImage(equipmentImages[player.getPathIndex()], 6, Globals.scoreMultiplier - 2, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(weaponNameImages[player.getPathIndex()], 4, Globals.scoreMultiplier - 3 - weaponsImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        
        g.drawImage(energyBarImage, Globals.frameCount - 3, Globals.scoreMultiplier - 3, Graphics.BOTTOM | Graphics.RIGHT);
        
        // The shield row is drawn only while the stage's boost value is positive.
        if (GameState2.getStage().getBoost() > 0) {
            // Integer division maps a level to 0..6 pips: 99 gives 6, 50 gives 3 and 16 gives 0.
            // Pips start 14 pixels into the bar and are 4 pixels apart; the shield, hull and boost
            // rows sit 2, 14 and 26 pixels below the bar's top.
            int ships3 = player.unit.getShieldLevel() * 6 / 99;
            for (int i = 0; i < ships3; i++) {
                g.drawImage(energyShieldImage, (Globals.frameCount - 3 - energyBarImage.getWidth()) + 14 + (4 * i), (Globals.scoreMultiplier - 3 - energyBarImage.getHeight()) + 2, 0);
            }
        }
        
        int ships2 = player.unit.getHullLevel() * 6 / 99;
        for (int i = 0; i < ships2; i++) {
            g.drawImage(energyHullImage, (Globals.frameCount - 3 - energyBarImage.getWidth()) + 14 + (4 * i), (Globals.scoreMultiplier - 3 - energyBarImage.getHeight()) + 14, 0);
        }
        
        if (!player.isActive()) {
            // The boost pip count comes from the player's scale: 0.5 gives 3.
            int ships = (int) (player.getScale() * 6.0f);
            for (int i = 0; i < ships; i++) {
                g.drawImage(energyBoostImage, (Globals.frameCount - 3 - energyBarImage.getWidth()) + 14 + (4 * i), (Globals.scoreMultiplier - 3 - energyBarImage.getHeight()) + 26, 0);
            }
            if (player.isAlive()) {
                g.drawImage(boostFlameImage, (Globals.frameCount - 3 - energyBarImage.getWidth()) + 5, (Globals.scoreMultiplier - 3 - energyBarImage.getHeight()) + 23, 0);
            }
        }
        
        // A zero or negative timer hides the time.
        if (timerTicks > 0) {
            Globals.textRenderer.drawString(g, 5, 5, TimeFormat.format(timerTicks), 1);
        }
    }

    // The callers name these members differently; each one is the member it calls.
    public static void init() { loadImages(); }
    public static void release() { unloadImages(); }
    public static void draw(long timerTicks, PlayerShip player, boolean autoFire) { drawHud(timerTicks, player, autoFire); }
}
