package com.dalvovia.common.api.pdf.form;

import java.util.HashMap;

/*
 * The Class ASC_FontDictionary.
 */
public class ASC_FontDictionary extends HashMap
{
    /*
     * Instantiates a new font dictionary.
     */
    public ASC_FontDictionary()
    {
        // The map is filled once at construction, so every instance holds the same fixed entries
        // and lookups of any other key give null.
        getFonts();
    }

    /**
     * Maps the PDF font resource names to font family names.
     */
    private void getFonts()
    {

        // // Adding Font Names in Hash Map
        put("/Helv", "Helvetica"); //$NON-NLS-1$//$NON-NLS-2$
        // Keys keep the leading slash because they are compared with the raw first token of a
        // field's DA string, which is written as a PDF name.
        put("/Cour", "Courier"); //$NON-NLS-1$//$NON-NLS-2$
        put("/CoOb", "Courier Oblique"); //$NON-NLS-1$//$NON-NLS-2$
        // A comma inside a key is part of the name itself, so "/Arial,Bold" and "/Arial" are
        // separate entries.
        put("/Arial,Bold", "Arial Bold"); //$NON-NLS-1$//$NON-NLS-2$
        put("/HeBo", "Helvetica Bold"); //$NON-NLS-1$//$NON-NLS-2$
        // "/HeBO" differs from "/HeBo" only by case, and HashMap keys are case sensitive, so both
        // entries survive.
        put("/HeBO", "Helvetica Bold-Oblique"); //$NON-NLS-1$//$NON-NLS-2$
        put("/TiRo", "Times Roman"); //$NON-NLS-1$//$NON-NLS-2$
        put("/TiIt", "Times Italic"); //$NON-NLS-1$//$NON-NLS-2$
        put("/TiBo", "Times Bold"); //$NON-NLS-1$//$NON-NLS-2$
        put("/TiBI", "Times Bold-Italic"); //$NON-NLS-1$//$NON-NLS-2$
        put("/Symb", "Symbol"); //$NON-NLS-1$//$NON-NLS-2$
        put("/CourierStd", "Courier Std"); //$NON-NLS-1$//$NON-NLS-2$
        put("/AgencyFB", "Agency FB"); //$NON-NLS-1$//$NON-NLS-2$
        put("/BrushScriptMT,Italic", "Brush Script MT"); //$NON-NLS-1$//$NON-NLS-2$
        put("/BritannicBold", "Britannic Bold"); //$NON-NLS-1$//$NON-NLS-2$
        put("/BradleyHandITC", "Bradley Hand ITC"); //$NON-NLS-1$//$NON-NLS-2$
        put("/BookshelfSymbol7", "Bookshelf Symbol 7"); //$NON-NLS-1$//$NON-NLS-2$
        put("/BookmanOldStyle", "Bookman Old Style"); //$NON-NLS-1$//$NON-NLS-2$
        put("/BookAntiqua", "Book Antiqua"); //$NON-NLS-1$//$NON-NLS-2$
        put("/BodoniMTPosterCompressed", "Bodoni MT Poster Compressed"); //$NON-NLS-1$//$NON-NLS-2$
        put("/BodoniMTCondensed", "Bodoni MT Condensed"); //$NON-NLS-1$//$NON-NLS-2$
        put("/BodoniMTBlack", "Bodoni MT Black"); //$NON-NLS-1$//$NON-NLS-2$
        put("/BodoniMT", "Bodoni MT"); //$NON-NLS-1$//$NON-NLS-2$
        put("/BlackadderITC", "Blackadder ITC"); //$NON-NLS-1$//$NON-NLS-2$
        put("/BernardMTCondensed", "Bernard MT Condensed"); //$NON-NLS-1$//$NON-NLS-2$
        put("/BerlinSansFBDemi,Bold", "Berlin Sans FB Demi"); //$NON-NLS-1$//$NON-NLS-2$
        put("/BerlinSansFB", "Berlin Sans FB"); //$NON-NLS-1$//$NON-NLS-2$
        put("/BellMT", "Bell MT"); //$NON-NLS-1$//$NON-NLS-2$
        put("/ArialUnicodeMS", "Arial Unicode MS"); //$NON-NLS-1$//$NON-NLS-2$
        put("/ArialNarrow", "Arial Narrow"); //$NON-NLS-1$//$NON-NLS-2$
        put("/ArialBlack", "Arial Black"); //$NON-NLS-1$//$NON-NLS-2$
        // Values are the family names handed to java.awt.Font, so they must match installed font
        // names to render as intended.
        put("/Arial", "Arial"); //$NON-NLS-1$//$NON-NLS-2$
        put("/CourierNew", "Courier New"); //$NON-NLS-1$//$NON-NLS-2$
        put("/ComicSansMS", "Comic Sans MS"); //$NON-NLS-1$//$NON-NLS-2$
        put("/CenturyGothic", "Century Gothic"); //$NON-NLS-1$//$NON-NLS-2$
        put("/Century", "Century"); //$NON-NLS-1$//$NON-NLS-2$
        put("/Georgia", "Georgia"); //$NON-NLS-1$//$NON-NLS-2$
        put("/Garamond", "Garamond"); //$NON-NLS-1$//$NON-NLS-2$
        put("/MonotypeCorsiva", "Monotype Corsiva"); //$NON-NLS-1$//$NON-NLS-2$
        put("/MicrosoftSansSerif", "Microsoft Sans Serif"); //$NON-NLS-1$//$NON-NLS-2$
        put("/LucidaSans", "Lucida Sans"); //$NON-NLS-1$//$NON-NLS-2$
        put("/Impact", "Impact"); //$NON-NLS-1$//$NON-NLS-2$
        put("/MSOutlook", "MS Outlook"); //$NON-NLS-1$//$NON-NLS-2$
        put("/MSReferenceSansSerif", "MS Reference Sans Serif"); //$NON-NLS-1$//$NON-NLS-2$
        put("/Verdana", "Verdana"); //$NON-NLS-1$//$NON-NLS-2$
        put("/Tahoma", "Tahoma"); //$NON-NLS-1$//$NON-NLS-2$
        put("/ScriptMTBold", "Script MT Bold"); //$NON-NLS-1$//$NON-NLS-2$
    }
}
