/*
 * Keeps one static table of 193 strings shared by every instance. loadLanguage fills it from the
 * resource /RMP/data/rmp<lang>.lang, read as consecutive readUTF strings, and getString returns
 * entries by index; before any load every entry is null.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class LanguageTable
{
    private static String[] languageStrings;
    
    public LanguageTable()
    {
    }
    
    public final void loadLanguage(int lang)
    {
        try
        {
            System.out.println(new StringBuffer().append("setLanguage:").append(lang).append("   /RMP/data/rmp").append(lang).append(".lang").toString());
            InputStream input = this.getClass().getResourceAsStream(new StringBuffer().append("/RMP/data/rmp").append(lang).append(".lang").toString());
            DataInputStream dataInput = new DataInputStream(input);
            
            // Exactly 193 strings are read. A missing resource or a shorter file throws, and the
            // catch then overwrites every slot with the error text, including slots already read.
            for (int i = 0; i < languageStrings.length; i++)
            {
                languageStrings[i] = dataInput.readUTF();
            }
            
            dataInput.close();
        }
        catch (Exception ex)
        {
            for (int i = 0; i < languageStrings.length; i++)
            {
                languageStrings[i] = "<ERROR|LANG>";
            }
        }
    }
    
    public static String getString(int index)
    {
        return languageStrings[index];
    }
    
    static
    {
        languageStrings = new String[193];
    }
}
