/**
 * The name the HUD gives the language strings: the same static getString as LanguageStrings.
 */
public final class Texts extends LanguageStrings {
}
