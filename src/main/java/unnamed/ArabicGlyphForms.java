package unnamed;

/**
 * One row of the Arabic shaping table: a base letter and its four presentation forms.
 */
final class ArabicGlyphForms
{
    final char base;
    final char finalForm;
    final char initialForm;
    final char medialForm;
    final char isolatedForm;

    /**
     * The arguments follow field order: base, final, initial, medial, isolated. Swapping two
     * arguments compiles but yields the wrong shapes.
     */
    ArabicGlyphForms(char base, char finalForm, char initialForm, char medialForm, char isolatedForm)
    {
        this.base = base;
        this.finalForm = finalForm;
        this.initialForm = initialForm;
        this.medialForm = medialForm;
        this.isolatedForm = isolatedForm;
    }
}
