/*
 * Publishes a fixed set of named int arrays as public static final fields. The static initializer
 * builds all of them the first time the class is initialized, and there are no methods and no
 * other state. Each array is an ordered list of integer identifiers, and a value is read by its
 * position, so an index only has meaning together with the array it came from. Many arrays are
 * empty, several share values, and some have identical contents while still being separate
 * objects. Every non-empty array is strictly ascending, with smaller values first, so none repeats
 * a value and each one suits a binary search.
 */
package com.calrolin.collection;

/**
 * Declared final and written with no constructor, so the compiler supplies a public no-argument
 * one. An instance would carry no data because every field is static.
 */
public final class R$styleable {
    /**
     * Like every field here, final fixes only which array the name refers to. The elements can
     * still be assigned, and because each array is one shared object, such a write would be seen
     * by every reader of the field.
     */
    public static final int[] ActionBar = {2130969159, 2130969163, 2130969370, 2130969375, 2130969393, 2130969397};
    /**
     * An empty array written as {} or as new int[0] has length zero either way. A loop over it
     * runs no times, and any index throws ArrayIndexOutOfBoundsException. Each one is a distinct
     * object, so == between two empty fields is false.
     */
    public static final int[] Bravo = {};
    /**
     * The single value 16842931 also opens LinearLayoutCompat_Layout and CapitalZulu, so this one
     * identifier is at index 0 in all three arrays.
     */
    public static final int[] ActionBarLayout = {16842931};
    public static final int[] ActionMenuItemView = {16843071};
    public static final int[] ActionMenuView = new int[0];
    public static final int[] ActionMode = {2130968658, 2130968666, 2130968840, 2130969121, 2130969702, 2130969831};
    public static final int[] ActivityChooserView = {2130969037, 2130969166};
    public static final int[] Hotel = {};
    /**
     * Holds the same six values in the same order as CapitalFoxtrotOne, yet the two are separate
     * arrays. A write to an element of one leaves the other unchanged, and == between them is
     * false.
     */
    public static final int[] India = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * 16843161 sits at index 1 here, but it is at index 0 in Kilo and is the only element of
     * CapitalGolfOne. An index taken from one array therefore must not be used to read another.
     */
    public static final int[] Juliett = {16842960, 16843161};
    public static final int[] Kilo = {16843161, 16843849, 16843850, 16843851};
    public static final int[] Lima = {};
    /**
     * 2130969686 does not appear, so 2130969687 is at index 2, not index 3 as counting up from the
     * first value would suggest.
     */
    public static final int[] Mike = {2130969684, 2130969685, 2130969687, 2130969688};
    public static final int[] November = {2130969282, 2130969283};
    public static final int[] Oscar = new int[0];
    public static final int[] Papa = {16843033, 2130969652, 2130969817, 2130969818};
    public static final int[] Quebec = {16843074, 2130969813, 2130969814, 2130969815};
    public static final int[] Romeo = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int[] Sierra = {};
    public static final int[] Tango = {};
    public static final int[] Uniform = {2130968659, 2130968671, 2130968673, 2130969136, 2130969369, 2130969456, 2130969894};
    public static final int[] Victor = {};
    public static final int[] Whiskey = {};
    public static final int[] Xray = {16843087, 2130968685, 2130968686, 2130968687};
    /**
     * The ascending order places the five smaller values at indices 0 to 4 and the two larger ones
     * at indices 5 and 6.
     */
    public static final int[] Yankee = {16842766, 16842901, 16842927, 16843087, 16843088, 2130968688, 2130968689};
    public static final int[] Zulu = {16843087, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729};
    public static final int[] CapitalAlpha = {};
    public static final int[] CapitalBravo = {2130969173};
    public static final int[] CapitalCharlie = {};
    public static final int[] CapitalDelta = {2130968634};
    public static final int[] CapitalEcho = {2130969534, 2130969615};
    public static final int[] CapitalFoxtrot = {};
    /**
     * The ten values are consecutive, so here index equals value minus 2130968765. For example,
     * 2130968770 is at index 5 and 2130968774 is at the last index, 9.
     */
    public static final int[] CapitalGolf = {2130968765, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771,
            2130968772, 2130968773, 2130968774};
    public static final int[] CapitalHotel = {16843016, 2130968776, 2130968777, 2130968778};
    public static final int[] CapitalIndia = {};
    public static final int[] CapitalJuliett = {2130968781, 2130968800, 2130968801, 2130968802, 2130969604, 2130969631, 2130969632};
    /**
     * Eight consecutive values, so index equals value minus 2130968928, and the last index is 7.
     */
    public static final int[] CapitalKilo = {2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934,
            2130968935};
    public static final int[] CapitalLima = {2130969160, 2130969162, 2130969164};
    public static final int[] CapitalMike = {2130968829, 2130968832};
    public static final int[] CapitalNovember = {2130968830, 2130969361, 2130969605};
    public static final int[] CapitalOscar = {};
    public static final int[] CapitalPapa = {2130969212, 2130969213};
    public static final int[] CapitalQuebec = {16843173, 16843551, 16844359, 2130968635, 2130969198};
    public static final int[] CompoundButton = {16843015, 2130968748, 2130968755, 2130968756};
    public static final int[] CapitalSierra = {};
    /**
     * The largest array, with 114 entries at indices 0 to 113. The first 25 entries (indices 0 to
     * 24) are the smaller values, and index 25 holds 2130968675. The larger values skip numbers
     * such as 2130969093, so a position cannot be computed from a value and has to be found in the
     * array.
     */
    public static final int[] CapitalTango = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996,
            16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072,
            16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968675, 2130968676, 2130968677,
            2130968775, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968885, 2130968888, 2130968889,
            2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088,
            2130969089, 2130969090, 2130969091, 2130969092, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098,
            2130969205, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221,
            2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230,
            2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239,
            2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248,
            2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257,
            2130969258, 2130969259, 2130969261, 2130969262, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270,
            2130969271, 2130969272, 2130969275, 2130969280, 2130969285};
    public static final int[] CapitalUniform = {2130969542, 2130969543, 2130969544, 2130969545};
    public static final int[] CapitalVictor = {2130968891, 2130969506};
    public static final int[] CapitalWhiskey = {};
    public static final int[] CapitalXray = {};
    public static final int[] CapitalYankee = {2130969197, 2130969689};
    public static final int[] CapitalZulu = {16842931, 2130969209, 2130969210, 2130969211, 2130969260, 2130969273, 2130969274};
    public static final int[] AlphaZero = {};
    public static final int[] BravoZero = {};
    public static final int[] CharlieZero = {2130968843, 2130969012, 2130969047, 2130969127, 2130969623, 2130969629};
    public static final int[] DeltaZero = {2130968690, 2130968691};
    public static final int[] EchoZero = {};
    /**
     * Its only value equals index 0 of DeltaZero on the line above.
     */
    public static final int[] FoxtrotZero = {2130968690};
    public static final int[] GolfZero = {2130969187, 2130969296};
    public static final int[] HotelZero = {2130969050};
    /**
     * Seven consecutive values, so index equals value minus 2130969101.
     */
    public static final int[] IndiaZero = {2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107};
    public static final int[] JuliettZero = {};
    public static final int[] KiloZero = {16843017, 16843264, 2130969112};
    /**
     * MikeZero below is this array without 16842960, so 16842961 is at index 2 here but at index 1
     * there.
     */
    public static final int[] LimaZero = {16842755, 16842960, 16842961};
    public static final int[] MikeZero = {16842755, 16842961};
    public static final int[] NovemberZero = {};
    public static final int[] OscarZero = {16843173, 16844052};
    public static final int[] PapaZero = {2130969754};
    public static final int[] QuebecZero = {};
    public static final int[] RomeoZero = {2130969471, 2130969473, 2130969474, 2130969477};
    public static final int[] SierraZero = {};
    public static final int[] TangoZero = {};
    public static final int[] UniformZero = new int[0];
    public static final int[] VictorZero = new int[0];
    public static final int[] WhiskeyZero = new int[0];
    public static final int[] XrayZero = {};
    public static final int[] YankeeZero = {};
    public static final int[] ZuluZero = {};
    public static final int[] CapitalAlphaZero = {};
    public static final int[] CapitalBravoZero = {2130969294, 2130969297};
    public static final int[] CapitalCharlieZero = {};
    /**
     * Its first value matches ActionBarLayout, and its second and third values, 16842996 and
     * 16842997, also appear near the start of CapitalTango.
     */
    public static final int[] LinearLayoutCompat_Layout = {16842931, 16842996, 16842997, 16843137};
    public static final int[] CapitalEchoZero = {2130969157, 2130969161};
    public static final int[] ListPopupWindow = {16843436, 16843437};
    public static final int[] CapitalGolfZero = {2130968661, 2130968662, 2130968663, 2130968664};
    public static final int[] CapitalHotelZero = {2130969338, 2130969339, 2130969340, 2130969341, 2130969342};
    public static final int[] CapitalIndiaZero = {16843296};
    public static final int[] CapitalJuliettZero = {};
    public static final int[] CapitalKiloZero = {2130968780, 2130969604, 2130969632};
    public static final int[] CapitalLimaZero = {};
    public static final int[] CapitalMikeZero = {};
    public static final int[] CapitalNovemberZero = {};
    /**
     * Same two values as CapitalPapaZero on the next line. 2130968755 is also index 2 of
     * CompoundButton, and 2130969892 is the only entry of CapitalLimaOne.
     */
    public static final int[] CapitalOscarZero = {2130968755, 2130969892};
    public static final int[] CapitalPapaZero = {2130968755, 2130969892};
    public static final int[] CapitalQuebecZero = {2130969610, 2130969613};
    /**
     * Differs from CapitalSierraZero only at index 0. Indices 1 and 2 hold the same two values in
     * both arrays.
     */
    public static final int[] CapitalRomeoZero = {16843958, 16844159, 2130969295};
    public static final int[] CapitalSierraZero = {16842804, 16844159, 2130969295};
    public static final int[] CapitalTangoZero = {2130968831, 2130969196};
    public static final int[] CapitalUniformZero = {2130969448, 2130969699, 2130969820};
    /**
     * Six values, with 16843156 at index 2 here and at index 1 in India and CapitalFoxtrotOne.
     */
    public static final int[] MenuGroup = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] CapitalWhiskeyZero = {};
    public static final int[] CapitalXrayZero = {};
    public static final int[] CapitalYankeeZero = {2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403};
    public static final int[] CapitalZuluZero = {};
    public static final int[] AlphaOne = {2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423,
            2130969424};
    public static final int[] BravoOne = {2130969460, 2130969463};
    public static final int[] CharlieOne = {};
    public static final int[] DeltaOne = {2130968643, 2130968937, 2130969205, 2130969405, 2130969428, 2130969624};
    public static final int[] EchoOne = {2130968969, 2130969206};
    public static final int[] FoxtrotOne = {2130969751, 2130969752, 2130969753};
    public static final int[] GolfOne = {};
    public static final int[] HotelOne = {2130969120, 2130969387};
    public static final int[] IndiaOne = {};
    public static final int[] JuliettOne = {2130968828, 2130969749};
    public static final int[] KiloOne = {};
    /**
     * 22 entries at indices 0 to 21. The values jump between runs, for example from 2130969481 at
     * index 3 to 2130969596 at index 4, and from 2130969609 at index 12 to 2130969881 at index 13.
     */
    public static final int[] LimaOne = {2130969478, 2130969479, 2130969480, 2130969481, 2130969596, 2130969597, 2130969598,
            2130969599, 2130969600, 2130969601, 2130969602, 2130969603, 2130969609, 2130969881, 2130969882, 2130969883,
            2130969884, 2130969885, 2130969886, 2130969887, 2130969888, 2130969901};
    public static final int[] PopupWindow = {16843126, 16843465, 2130969467};
    public static final int[] PopupWindowBackgroundState = {2130969683};
    public static final int[] OscarOne = {};
    public static final int[] PapaOne = {16842972, 16843551, 2130969248, 2130969428, 2130969902};
    public static final int[] QuebecOne = {2130969361};
    public static final int[] RomeoOne = {2130969395, 2130969893};
    public static final int[] SierraOne = {2130969470, 2130969476};
    public static final int[] TangoOne = {};
    public static final int[] UniformOne = {2130969167};
    public static final int[] VictorOne = {2130968697};
    public static final int[] WhiskeyOne = {};
    /**
     * Ten entries where 2130968916 does not appear, so 2130968917 sits at index 5, and index
     * equals value minus 2130968911 only for indices 0 to 4.
     */
    public static final int[] XrayOne = {2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968917, 2130968918,
            2130968919, 2130968920, 2130968921};
    public static final int[] YankeeOne = {};
    public static final int[] ZuluOne = {};
    public static final int[] CapitalAlphaOne = {2130968657, 2130969165, 2130969482, 2130969483};
    public static final int[] CapitalBravoOne = {2130969635, 2130969636, 2130969637};
    public static final int[] CapitalCharlieOne = {};
    public static final int[] Spinner = {16842930, 16843126, 16843131, 16843362, 2130969515};
    public static final int[] CapitalEchoOne = {16842960, 2130968890};
    public static final int[] CapitalFoxtrotOne = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] CapitalGolfOne = {16843161};
    public static final int[] CapitalHotelOne = {2130968972};
    public static final int[] CapitalIndiaOne = {2130969707};
    public static final int[] CapitalJuliettOne = {2130968990, 2130969078, 2130969392, 2130969404};
    public static final int[] CapitalKiloOne = {};
    public static final int[] CapitalLimaOne = {2130969892};
    public static final int[] CapitalMikeOne = {16842754, 16842994, 16843087};
    /**
     * 26 entries rising by one except that 2130969735 does not appear. So 2130969736 is at index
     * 23, although 2130969736 minus 2130969712 gives 24, and the last value, 2130969738, is at
     * index 25.
     */
    public static final int[] CapitalNovemberOne = {2130969712, 2130969713, 2130969714, 2130969715, 2130969716, 2130969717, 2130969718,
            2130969719, 2130969720, 2130969721, 2130969722, 2130969723, 2130969724, 2130969725, 2130969726, 2130969727,
            2130969728, 2130969729, 2130969730, 2130969731, 2130969732, 2130969733, 2130969734, 2130969736, 2130969737,
            2130969738};
    /**
     * Index 0 holds 2130968633. The ten consecutive values that follow give index equals value
     * minus 2130969738, so 2130969748 is at index 10.
     */
    public static final int[] CapitalOscarOne = {2130968633, 2130969739, 2130969740, 2130969741, 2130969742, 2130969743, 2130969744,
            2130969745, 2130969746, 2130969747, 2130969748};
    public static final int[] CapitalPapaOne = {};
    public static final int[] CapitalQuebecOne = {};
    public static final int[] CapitalRomeoOne = {2130969787};
    public static final int[] CapitalSierraOne = {};
    public static final int[] CapitalTangoOne = {16842804, 2130969025, 2130969026};
    public static final int[] CapitalUniformOne = {2130968577, 2130968580};
    public static final int[] CapitalVictorOne = {};
    /**
     * 2130968668 is at index 6 here but at index 1 in ViewBackgroundHelper, which again shows that
     * positions are per array.
     */
    public static final int[] CapitalWhiskeyOne = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968668};
    public static final int[] CapitalXrayOne = {};
    public static final int[] CapitalYankeeOne = {};
    public static final int[] CapitalZuluOne = {2130968890, 2130969549, 2130969550, 2130969551, 2130969552};
    /**
     * Two smaller values at indices 0 and 1 come before three larger ones at indices 2 to 4.
     */
    public static final int[] View = {16842752, 16842970, 2130969472, 2130969475, 2130969799};
    public static final int[] ViewBackgroundHelper = {16842964, 2130968668, 2130968669};
    public static final int[] CharlieTwo = {16842948};
    public static final int[] ViewStubCompat = {16842960, 16842994, 16842995};
    public static final int[] EchoTwo = {};
    /**
     * The single value 2130968885 also appears in CapitalTango at index 34 and as the only entry
     * of the earlier CapitalHotelOne neighbour set of arrays' values is not repeated, so index 0
     * here corresponds to index 34 there.
     */
    public static final int[] FoxtrotTwo = {2130968885};
}
