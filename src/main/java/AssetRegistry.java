/**
 * Keeps two registries in parallel arrays keyed by integer id: effects, each a name with a lazily
 * built StringListFactory, and textures, each a name, kind, setting id and layer with a lazily
 * built ActorBase. Registration appends an entry unless its id is already present, and every
 * lookup scans the id array linearly and marks the entry loaded. getTexture and getElement build
 * their object on the first request and attach the effect or texture set named by the entry's
 * setting. After that they hand out copies with a reset transform. getElement and getTextureSet
 * keep a second pair of caches over the same tables, and clear drops every table and cache at
 * once.
 */
public final class AssetRegistry
{
    public static boolean initialized = false;
    /**
     * Index i of effectIds, effects, effectNames and effectLoaded describes one effect;
     * registerEffect grows all four together, so their lengths stay equal.
     */
    private static int[] effectIds;
    private static StringListFactory[] effects;
    private static String[] effectNames;
    private static boolean[] effectLoaded;
    /**
     * Likewise index i of the seven texture arrays describes one texture, and registerTexture
     * grows them in step.
     */
    private static int[] textureIds;
    private static ActorBase[] textures;
    private static int[] textureKinds;
    private static String[] textureNames;
    private static boolean[] textureLoaded;
    private static int[] textureSettings;
    private static int[] textureLayers;

    /**
     * Matches names ignoring case and returns the id of the first match, or -1 when nothing
     * matches or nothing is registered; name must not be null, since equalsIgnoreCase is called on
     * it.
     */
    public static int findEffectId(String name)
    {
        if (effectNames == null)
        {
            return -1;
        }
        for (int idx = 0; idx < effectNames.length; idx++)
        {
            if (name.equalsIgnoreCase(effectNames[idx]))
            {
                return effectIds[idx];
            }
        }
        return -1;
    }

    /**
     * Same search as findEffectId, run over the texture names.
     */
    public static int findTextureId(String name)
    {
        if (textureNames == null)
        {
            return -1;
        }
        for (int idx = 0; idx < textureNames.length; idx++)
        {
            if (name.equalsIgnoreCase(textureNames[idx]))
            {
                return textureIds[idx];
            }
        }
        return -1;
    }

    /**
     * The first call creates one-element arrays. Later calls copy each array one slot longer, so n
     * registrations copy about n²/2 entries in total. The new effects slot stays null until
     * getEffect builds it.
     */
    public static void registerEffect(int id, String name)
    {
        if (effectNames == null)
        {
            (effectNames = new String[1])[0] = name;
            effects = new StringListFactory[1];
            (effectIds = new int[1])[0] = id;
            (effectLoaded = new boolean[1])[0] = false;
            return;
        }
        // A repeated id is ignored and keeps its first name, e.g. registering 7 as "a" and then 7
        // as "b" leaves 7 named "a".
        for (int idx = 0; idx < effectIds.length; idx++)
        {
            if (id == effectIds[idx])
            {
                return;
            }
        }
        String[] newNames;
        System.arraycopy(effectNames, 0, newNames = new String[effectNames.length + 1], 0, effectNames.length);
        newNames[effectNames.length] = name;
        effectNames = newNames;
        StringListFactory[] newEffects;
        System.arraycopy(effects, 0, newEffects = new StringListFactory[effects.length + 1], 0, effects.length);
        effects = newEffects;
        int[] newIds;
        System.arraycopy(effectIds, 0, newIds = new int[effectIds.length + 1], 0, effectIds.length);
        newIds[effectIds.length] = id;
        effectIds = newIds;
        boolean[] newLoaded;
        System.arraycopy(effectLoaded, 0, newLoaded = new boolean[effectLoaded.length + 1], 0, effectLoaded.length);
        newLoaded[effectLoaded.length] = false;
        effectLoaded = newLoaded;
    }

    /**
     * Layer -1 makes getTexture fall back to draw order 1.
     */
    public static void registerTextureKind(int id, String name, int kind, int setting)
    {
        registerTexture(id, name, kind, setting, -1);
    }

    /**
     * Same growth and duplicate-id rule as registerEffect; the new actor slot stays null until
     * getTexture builds it.
     */
    public static void registerTexture(int id, String name, int kind, int setting, int layer)
    {
        if (textureNames == null)
        {
            (textureNames = new String[1])[0] = name;
            (textureKinds = new int[1])[0] = kind;
            textures = new ActorBase[1];
            (textureIds = new int[1])[0] = id;
            (textureLoaded = new boolean[1])[0] = false;
            (textureSettings = new int[1])[0] = setting;
            (textureLayers = new int[1])[0] = layer;
            return;
        }
        for (int idx = 0; idx < textureIds.length; idx++)
        {
            if (id == textureIds[idx])
            {
                return;
            }
        }
        String[] newNames;
        System.arraycopy(textureNames, 0, newNames = new String[textureNames.length + 1], 0, textureNames.length);
        newNames[textureNames.length] = name;
        textureNames = newNames;
        int[] newKinds;
        System.arraycopy(textureKinds, 0, newKinds = new int[textureKinds.length + 1], 0, textureKinds.length);
        newKinds[textureKinds.length] = kind;
        textureKinds = newKinds;
        ActorBase[] newTextures;
        System.arraycopy(textures, 0, newTextures = new ActorBase[textures.length + 1], 0, textures.length);
        textures = newTextures;
        int[] newIds;
        System.arraycopy(textureIds, 0, newIds = new int[textureIds.length + 1], 0, textureIds.length);
        newIds[textureIds.length] = id;
        textureIds = newIds;
        boolean[] newLoaded;
        System.arraycopy(textureLoaded, 0, newLoaded = new boolean[textureLoaded.length + 1], 0, textureLoaded.length);
        newLoaded[textureLoaded.length] = false;
        textureLoaded = newLoaded;
        int[] newSettings;
        System.arraycopy(textureSettings, 0, newSettings = new int[textureSettings.length + 1], 0, textureSettings.length);
        newSettings[textureSettings.length] = setting;
        textureSettings = newSettings;
        int[] newLayers;
        System.arraycopy(textureLayers, 0, newLayers = new int[textureLayers.length + 1], 0, textureLayers.length);
        newLayers[textureLayers.length] = layer;
        textureLayers = newLayers;
    }

    /**
     * Kind -1 makes getTexture build a ModelActor instead of calling createFromName; layer is -1
     * as well.
     */
    public static void registerTextureSimple(int id, String name, int setting)
    {
        registerTextureKind(id, name, -1, setting);
    }

    /**
     * Needs at least one registered effect, since effectIds is read without a null check. Returns
     * null for an unknown id. Otherwise returns the cached StringListFactory, which is built from
     * the single registered name on the first request.
     */
    public static StringListFactory getEffect(int id)
    {
        for (int idx = 0; idx < effectIds.length; idx++)
        {
            if (id == effectIds[idx])
            {
                // The loaded flag is set on every lookup, whether or not the factory already
                // existed.
                effectLoaded[idx] = true;
                if (effects[idx] == null)
                {
                    String[] names = new String[1];
                    names[0] = effectNames[idx];
                    return effects[idx] = StringListFactory.create(names);
                }
                return effects[idx];
            }
        }
        return null;
    }

    /**
     * Needs at least one registered texture, and returns null for an unknown id.
     */
    public static ActorBase getTexture(int id)
    {
        for (int idx = 0; idx < textureIds.length; idx++)
        {
            if (id == textureIds[idx])
            {
                textureLoaded[idx] = true;
                // On the first request the actor is built and stored as the cached template, and
                // that instance itself is returned, not a copy.
                if (textures[idx] == null)
                {
                    if (textureKinds[idx] == -1)
                    {
                        textures[idx] = new ModelActor(textureNames[idx]);
                    } else
                    {
                        textures[idx] = ActorBase.createFromName(textureNames[idx], textureKinds[idx]);
                        // createFromName may return null, and then both the draw order and the
                        // effect attachment are skipped.
                        if (textures[idx] != null)
                        {
                            if (textureLayers[idx] == -1)
                            {
                                textures[idx].setDrawOrder(1);
                            } else
                            {
                                textures[idx].setDrawOrder(textureLayers[idx]);
                            }
                        }
                    }
                    // A setting of 0x80000000 (Integer.MIN_VALUE) means no effect is attached. Any
                    // other value is an effect id, and getEffect returns null for an id that was
                    // never registered.
                    if (textures[idx] != null && textureSettings[idx] != 0x80000000)
                    {
                        textures[idx].attachTo(getEffect(textureSettings[idx]));
                    }
                    return textures[idx];
                } else
                {
                    // Later requests get a duplicate of the cached template with translation and
                    // rotation zeroed and scale 4096 on each axis, whatever transform the template
                    // holds.
                    ActorBase dup = (ActorBase) textures[idx].duplicate();
                    dup.setTranslation(0, 0, 0);
                    dup.setRotation(0, 0, 0);
                    dup.setScale(4096, 4096, 4096);
                    return dup;
                }
            }
        }
        return null;
    }

    /**
     * Releases built actors and empties their slots but keeps the registrations, so the next
     * getTexture for an id builds a fresh actor. textures must be non-null here.
     */
    public static void disposeTextures()
    {
        for (int idx = 0; idx < textures.length; idx++)
        {
            if (textures[idx] != null)
            {
                textures[idx].onRelease();
                textures[idx] = null;
            }
        }
    }

    // Game 1 (GameScreen) registers its meshes and textures here too and builds its own scene
    // nodes from them: Element (FigureActor, or MeshNode for kind -1) and TextureHolder.
    private static Element[] elements;
    /**
     * Indexed like effectIds; it can be shorter than effectIds when effects were registered after
     * it was last grown.
     */
    private static TextureHolder[] textureHolders;

    public static TextureHolder getTextureSet(int id)
    {
        for (int idx = 0; idx < effectIds.length; idx++)
        {
            if (id == effectIds[idx])
            {
                effectLoaded[idx] = true;
                // Grows to the current effect count and keeps existing holders at their indices.
                // For example, holders of length 3 become length 4 once a fourth effect is
                // registered and then requested.
                if (textureHolders == null || textureHolders.length < effectIds.length)
                {
                    TextureHolder[] grown = new TextureHolder[effectIds.length];
                    if (textureHolders != null)
                    {
                        System.arraycopy(textureHolders, 0, grown, 0, textureHolders.length);
                    }
                    textureHolders = grown;
                }
                if (textureHolders[idx] == null)
                {
                    textureHolders[idx] = new TextureHolder(new String[] {effectNames[idx]});
                }
                return textureHolders[idx];
            }
        }
        return null;
    }

    /**
     * Counterpart of getTexture over the same texture tables, with the same lookup, setting
     * sentinel and first-build-then-copy behavior.
     */
    public static Element getElement(int id)
    {
        for (int idx = 0; idx < textureIds.length; idx++)
        {
            if (id == textureIds[idx])
            {
                textureLoaded[idx] = true;
                // Same lazy growth as in getTextureSet, sized to textureIds.
                if (elements == null || elements.length < textureIds.length)
                {
                    Element[] grown = new Element[textureIds.length];
                    if (elements != null)
                    {
                        System.arraycopy(elements, 0, grown, 0, elements.length);
                    }
                    elements = grown;
                }
                if (elements[idx] == null)
                {
                    if (textureKinds[idx] == -1)
                    {
                        elements[idx] = new MeshNode(textureNames[idx]);
                    } else
                    {
                        elements[idx] = new FigureActor(textureNames[idx], textureKinds[idx]);
                        // Layer -1 becomes 1, matching the draw-order default in getTexture.
                        elements[idx].setTimer(textureLayers[idx] == -1 ? 1 : textureLayers[idx]);
                    }
                    if (textureSettings[idx] != 0x80000000)
                    {
                        elements[idx].onHit(getTextureSet(textureSettings[idx]));
                    }
                    return elements[idx];
                }
                // Later requests get createBody() of the cached node with translation and rotation
                // zeroed and shear 4096 on each axis.
                Element dup = (Element) elements[idx].createBody();
                dup.setTranslation(0, 0, 0);
                dup.setRotation(0, 0, 0);
                dup.setShear(4096, 4096, 4096);
                return dup;
            }
        }
        return null;
    }

    // Disposes game 1's nodes and textures and empties the registry.
    public static void disposeElements()
    {
        // Both loops check for null first, so this also works when nothing was built through
        // getElement or getTextureSet.
        for (int idx = 0; elements != null && idx < elements.length; idx++)
        {
            if (elements[idx] != null)
            {
                elements[idx].dispose();
            }
        }
        for (int idx = 0; textureHolders != null && idx < textureHolders.length; idx++)
        {
            if (textureHolders[idx] != null)
            {
                textureHolders[idx].update();
            }
        }
        // The clear afterwards removes every registration too, so any later lookup needs fresh
        // registrations.
        clear();
    }

    // Empties the registry, so that a game registering next gets its own ids.
    public static void clear()
    {
        // The initialized flag is left unchanged.
        elements = null;
        textureHolders = null;
        effectIds = null;
        effects = null;
        effectNames = null;
        effectLoaded = null;
        textureIds = null;
        textures = null;
        textureKinds = null;
        textureNames = null;
        textureLoaded = null;
        textureSettings = null;
        textureLayers = null;
    }
}
