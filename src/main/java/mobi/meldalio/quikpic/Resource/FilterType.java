package mobi.meldalio.quikpic.Resource;

/**
 * The photo editor's filters; null stands for the unfiltered photo.
 */
public enum FilterType {
    I_1977,
    I_BRANNAN,
    I_EARLYBIRD,
    I_INKWELL,
    I_LOMO,
    I_LORDKELVIN,
    I_NASHVILLE,
    I_VALENCIA,
    I_WALDEN,
    I_XPROII
}
