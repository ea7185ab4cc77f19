/*
 * Holds a fixed table of int arrays, one public static final field per numbered name, with no
 * methods or logic, so readers only fetch an array and read its elements. All arrays are built
 * together when the class initializes, on the first read of any field, and then stay for the rest
 * of the process as shared state. The field references cannot be reassigned, but array elements
 * can still be written, and a write is seen by every other reader of that field. Many arrays are
 * empty, several have identical contents, and each non-empty array lists its values in strictly
 * ascending order.
 */
package com.calrolin.libs.stickerpackuser;

/**
 * Final, so it cannot be subclassed. With no declared constructor it gets the default public one,
 * but an instance carries no state because every member is static.
 */
public final class R$styleable {
    /**
     * Six ascending values. Its value 2130969370 is also the only element of attrs66, yet the two
     * arrays are separate, so changing one element never touches the other.
     */
    public static final int[] attrs1 = {
        2130969159, 2130969163, 2130969370, 2130969375, 2130969393, 2130969397
    };
    /**
     * Element for element the same as attrs169, but a distinct object: attrs10 == attrs169 is
     * false while java.util.Arrays.equals on the pair is true, and a write to one leaves the other
     * unchanged.
     */
    public static final int[] attrs10 = {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    /**
     * Fields are declared in text order of their names, so attrs100 follows attrs10 and attrs11
     * only comes after attrs109. That order only sets the order of the static initializers, and no
     * initializer reads another field, so reordering the declarations changes no value.
     */
    public static final int[] attrs100 = {
        2130969294, 2130969297
    };
    /**
     * Empty array: length is 0, a for-each loop over it runs zero times, and reading index 0
     * throws ArrayIndexOutOfBoundsException. Each new int[0] is its own object, so two empty
     * fields are never == to each other.
     */
    public static final int[] attrs101 = new int[0];
    public static final int[] attrs102 = {
        16842931, 16842996, 16842997, 16843137
    };
    public static final int[] attrs103 = {
        2130969157, 2130969161
    };
    public static final int[] attrs104 = {
        16843436, 16843437
    };
    public static final int[] attrs105 = {
        2130968818, 2130969149, 2130969150
    };
    public static final int[] attrs106 = {
        2130969336, 2130969337
    };
    /**
     * Nineteen consecutive values with a step of one, so index i holds 2130969317 + i; for example
     * index 18 holds 2130969317 + 18 = 2130969335, the last element.
     */
    public static final int[] attrs107 = {
        2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 
        2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335
    };
    public static final int[] attrs108 = {
        2130968661, 2130968662, 2130968663, 2130968664
    };
    public static final int[] attrs109 = {
        2130969338, 2130969339, 2130969340, 2130969341, 2130969342
    };
    /**
     * Its second value 16843161 also appears in attrs12 at index 0 and as the only element of
     * attrs170, each time in its own array.
     */
    public static final int[] attrs11 = {
        16842960, 16843161
    };
    public static final int[] attrs110 = {
        16843296
    };
    public static final int[] attrs111 = new int[0];
    public static final int[] attrs112 = {
        2130968780, 2130969604, 2130969632
    };
    public static final int[] attrs113 = new int[0];
    public static final int[] attrs114 = new int[0];
    public static final int[] attrs115 = new int[0];
    /**
     * Same two values as attrs117 in the same order, held in a separate array object; 2130968755
     * also appears in attrs51 at index 2.
     */
    public static final int[] attrs116 = {
        2130968755, 2130969892
    };
    public static final int[] attrs117 = {
        2130968755, 2130969892
    };
    public static final int[] attrs118 = {
        2130969610, 2130969613
    };
    /**
     * Shares its last two values, 16844159 and 2130969295, with attrs120; only index 0 differs
     * between the two arrays.
     */
    public static final int[] attrs119 = {
        16843958, 16844159, 2130969295
    };
    public static final int[] attrs12 = {
        16843161, 16843849, 16843850, 16843851
    };
    public static final int[] attrs120 = {
        16842804, 16844159, 2130969295
    };
    public static final int[] attrs121 = {
        2130968831, 2130969196
    };
    public static final int[] attrs122 = {
        2130969448, 2130969699, 2130969820
    };
    public static final int[] attrs123 = {
        16842766, 16842960, 16843156, 16843230, 16843231, 16843232
    };
    public static final int[] attrs124 = new int[0];
    public static final int[] attrs125 = new int[0];
    public static final int[] attrs126 = {
        2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403
    };
    public static final int[] attrs127 = new int[0];
    public static final int[] attrs128 = {
        2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969424
    };
    public static final int[] attrs129 = {
        2130969460, 2130969463
    };
    public static final int[] attrs13 = new int[0];
    public static final int[] attrs130 = new int[0];
    public static final int[] attrs131 = {
        2130968643, 2130968937, 2130969205, 2130969405, 2130969428, 2130969624
    };
    public static final int[] attrs132 = {
        2130968969, 2130969206
    };
    public static final int[] attrs133 = {
        2130969751, 2130969752, 2130969753
    };
    public static final int[] attrs134 = new int[0];
    public static final int[] attrs135 = {
        16842755, 16843245, 2130968645, 2130969455
    };
    /**
     * The lone value below 2130968581 sits first, which keeps the ascending order that every
     * non-empty array here follows.
     */
    public static final int[] attrs136 = {
        16844014, 2130968581, 2130969391, 2130969890
    };
    public static final int[] attrs137 = {
        2130969677
    };
    public static final int[] attrs138 = {
        2130969445
    };
    public static final int[] attrs139 = {
        2130968970
    };
    public static final int[] attrs14 = {
        2130969684, 2130969685, 2130969687, 2130969688
    };
    public static final int[] attrs140 = {
        2130969117
    };
    public static final int[] attrs141 = new int[0];
    public static final int[] attrs142 = {
        2130969120, 2130969387
    };
    public static final int[] attrs143 = new int[0];
    public static final int[] attrs144 = {
        16842753, 16842960, 2130969581
    };
    public static final int[] attrs145 = {
        2130968828, 2130969749
    };
    public static final int[] attrs146 = new int[0];
    /**
     * Twenty-two values in three runs: 2130969478 to 2130969481, 2130969596 to 2130969603 plus
     * 2130969609, then 2130969881 to 2130969888 plus 2130969901. A position inside the array
     * therefore cannot be worked out from the value alone.
     */
    public static final int[] attrs147 = {
        2130969478, 2130969479, 2130969480, 2130969481, 2130969596, 2130969597, 2130969598, 2130969599, 2130969600, 2130969601, 
        2130969602, 2130969603, 2130969609, 2130969881, 2130969882, 2130969883, 2130969884, 2130969885, 2130969886, 2130969887, 
        2130969888, 2130969901
    };
    public static final int[] attrs148 = {
        16843126, 16843465, 2130969467
    };
    public static final int[] attrs149 = {
        2130969683
    };
    public static final int[] attrs15 = {
        2130969282, 2130969283
    };
    public static final int[] attrs150 = new int[0];
    public static final int[] attrs151 = {
        16842972, 16843551, 2130969248, 2130969428, 2130969902
    };
    public static final int[] attrs152 = {
        2130969361
    };
    public static final int[] attrs153 = {
        2130969395, 2130969893
    };
    public static final int[] attrs154 = {
        2130969470, 2130969476
    };
    public static final int[] attrs155 = new int[0];
    public static final int[] attrs156 = {
        2130969167
    };
    public static final int[] attrs157 = {
        2130968697
    };
    public static final int[] attrs158 = new int[0];
    /**
     * Ten values from 2130968911 to 2130968921 with 2130968916 absent, so index i holds 2130968911
     * + i for i below 5 and 2130968912 + i from 5 on; for example index 5 holds 2130968917.
     */
    public static final int[] attrs159 = {
        2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921
    };
    public static final int[] attrs16 = new int[0];
    public static final int[] attrs160 = new int[0];
    public static final int[] attrs161 = {
        2130968752, 2130968865, 2130969584
    };
    public static final int[] attrs162 = new int[0];
    public static final int[] attrs163 = new int[0];
    public static final int[] attrs164 = {
        2130968657, 2130969165, 2130969482, 2130969483
    };
    public static final int[] attrs165 = {
        2130969635, 2130969636, 2130969637
    };
    public static final int[] attrs166 = new int[0];
    public static final int[] attrs167 = {
        16842930, 16843126, 16843131, 16843362, 2130969515
    };
    public static final int[] attrs168 = {
        16842960, 2130968890
    };
    /**
     * Same six values as attrs10, in a separate array object.
     */
    public static final int[] attrs169 = {
        16843036, 16843156, 16843157, 16843158, 16843532, 16843533
    };
    public static final int[] attrs17 = {
        16843033, 2130969652, 2130969817, 2130969818
    };
    public static final int[] attrs170 = {
        16843161
    };
    public static final int[] attrs171 = {
        2130968972
    };
    public static final int[] attrs172 = {
        2130969707
    };
    public static final int[] attrs173 = {
        2130968990, 2130969078, 2130969392, 2130969404
    };
    public static final int[] attrs174 = new int[0];
    public static final int[] attrs175 = {
        2130969892
    };
    public static final int[] attrs176 = {
        16842754, 16842994, 16843087
    };
    /**
     * The range 2130969712 to 2130969738 spans 27 numbers, but 2130969735 is left out, which gives
     * 26 elements; from index 23 on each value is one higher than a plain run would give, so index
     * 23 holds 2130969736.
     */
    public static final int[] attrs177 = {
        2130969712, 2130969713, 2130969714, 2130969715, 2130969716, 2130969717, 2130969718, 2130969719, 2130969720, 2130969721, 
        2130969722, 2130969723, 2130969724, 2130969725, 2130969726, 2130969727, 2130969728, 2130969729, 2130969730, 2130969731, 
        2130969732, 2130969733, 2130969734, 2130969736, 2130969737, 2130969738
    };
    /**
     * One low value, 2130968633, followed by the ten consecutive values 2130969739 to 2130969748,
     * eleven elements in all; index i from 1 on holds 2130969738 + i.
     */
    public static final int[] attrs178 = {
        2130968633, 2130969739, 2130969740, 2130969741, 2130969742, 2130969743, 2130969744, 2130969745, 2130969746, 2130969747, 
        2130969748
    };
    public static final int[] attrs179 = new int[0];
    public static final int[] attrs18 = {
        16843074, 2130969813, 2130969814, 2130969815
    };
    public static final int[] attrs180 = new int[0];
    public static final int[] attrs181 = {
        2130969787
    };
    public static final int[] attrs182 = new int[0];
    public static final int[] attrs183 = {
        16842804, 2130969025, 2130969026
    };
    public static final int[] attrs184 = {
        2130968577, 2130968580
    };
    public static final int[] attrs185 = new int[0];
    /**
     * Seven values, of which only the last, 2130968668, is at or above 2130968581; the same value
     * is index 1 of attrs191.
     */
    public static final int[] attrs186 = {
        16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968668
    };
    public static final int[] attrs187 = new int[0];
    public static final int[] attrs188 = new int[0];
    public static final int[] attrs189 = {
        2130968890, 2130969549, 2130969550, 2130969551, 2130969552
    };
    public static final int[] attrs19 = {
        16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667
    };
    public static final int[] attrs190 = {
        16842752, 16842970, 2130969472, 2130969475, 2130969799
    };
    public static final int[] attrs191 = {
        16842964, 2130968668, 2130968669
    };
    public static final int[] attrs192 = {
        16842948
    };
    public static final int[] attrs193 = {
        16842960, 16842994, 16842995
    };
    public static final int[] attrs194 = new int[0];
    /**
     * Together with attrs196 and attrs197 it covers every value from 2130968870 to 2130968883
     * exactly once, fourteen values in all: six here, six in attrs196 and two in attrs197, and no
     * value is repeated among the three.
     */
    public static final int[] attrs195 = {
        2130968870, 2130968872, 2130968873, 2130968879, 2130968880, 2130968882
    };
    public static final int[] attrs196 = {
        2130968871, 2130968875, 2130968876, 2130968877, 2130968878, 2130968883
    };
    public static final int[] attrs197 = {
        2130968874, 2130968881
    };
    public static final int[] attrs198 = {
        2130968885
    };
    public static final int[] attrs2 = new int[0];
    public static final int[] attrs20 = new int[0];
    public static final int[] attrs21 = new int[0];
    public static final int[] attrs22 = {
        2130968659, 2130968671, 2130968673, 2130969136, 2130969369, 2130969456, 2130969894
    };
    public static final int[] attrs23 = new int[0];
    public static final int[] attrs24 = new int[0];
    public static final int[] attrs25 = {
        16843087, 2130968685, 2130968686, 2130968687
    };
    public static final int[] attrs26 = {
        16842766, 16842901, 16842927, 16843087, 16843088, 2130968688, 2130968689
    };
    public static final int[] attrs27 = {
        16843087, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729
    };
    public static final int[] attrs28 = new int[0];
    public static final int[] attrs29 = {
        2130969173
    };
    public static final int[] attrs3 = {
        16842931
    };
    public static final int[] attrs30 = new int[0];
    public static final int[] attrs31 = {
        2130968634
    };
    public static final int[] attrs32 = {
        2130969534, 2130969615
    };
    /**
     * Ten values, nine consecutive from 2130968949 to 2130968957 and then 2130969156. attrs34,
     * attrs35, attrs36, attrs37 and attrs39 hold the same ten in the same order, each as its own
     * array, while attrs38 between them is empty.
     */
    public static final int[] attrs33 = {
        2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130969156
    };
    public static final int[] attrs34 = {
        2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130969156
    };
    public static final int[] attrs35 = {
        2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130969156
    };
    public static final int[] attrs36 = {
        2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130969156
    };
    public static final int[] attrs37 = {
        2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130969156
    };
    public static final int[] attrs38 = new int[0];
    public static final int[] attrs39 = {
        2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130969156
    };
    public static final int[] attrs4 = {
        16843071
    };
    public static final int[] attrs40 = {
        2130968765, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968772, 2130968773, 2130968774
    };
    /**
     * Four ascending values; its value 16843016 is the only one below 2130968581 and sits at index
     * 0.
     */
    public static final int[] attrs41 = {
        16843016, 2130968776, 2130968777, 2130968778
    };
    public static final int[] attrs42 = new int[0];
    public static final int[] attrs43 = {
        2130968781, 2130968800, 2130968801, 2130968802, 2130969604, 2130969631, 2130969632
    };
    public static final int[] attrs44 = {
        2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935
    };
    public static final int[] attrs45 = {
        2130969160, 2130969162, 2130969164
    };
    public static final int[] attrs46 = {
        2130968829, 2130968832
    };
    public static final int[] attrs47 = {
        2130968830, 2130969361, 2130969605
    };
    public static final int[] attrs48 = new int[0];
    public static final int[] attrs49 = {
        2130969212, 2130969213
    };
    public static final int[] attrs5 = new int[0];
    public static final int[] attrs50 = {
        16843173, 16843551, 16844359, 2130968635, 2130969198
    };
    public static final int[] attrs51 = {
        16843015, 2130968748, 2130968755, 2130968756
    };
    public static final int[] attrs52 = new int[0];
    /**
     * The longest array here, with 114 values: eleven rows of ten and a final row of four. It runs
     * from 16842948 at index 0 to 2130969285 at index 113, strictly ascending throughout, so any
     * insertion has to keep that order.
     */
    public static final int[] attrs53 = {
        16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 
        16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 
        16843701, 16843702, 16843840, 16844091, 16844092, 2130968675, 2130968676, 2130968677, 2130968775, 2130968821, 
        2130968822, 2130968823, 2130968824, 2130968825, 2130968885, 2130968888, 2130968889, 2130969080, 2130969081, 2130969082, 
        2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 
        2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969205, 2130969214, 2130969215, 2130969216, 2130969217, 
        2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 
        2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 
        2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 
        2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 
        2130969258, 2130969259, 2130969261, 2130969262, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 
        2130969272, 2130969275, 2130969280, 2130969285
    };
    public static final int[] attrs54 = {
        2130969542, 2130969543, 2130969544, 2130969545
    };
    public static final int[] attrs55 = {
        2130968891, 2130969506
    };
    public static final int[] attrs56 = new int[0];
    public static final int[] attrs57 = new int[0];
    public static final int[] attrs58 = {
        2130969197, 2130969689
    };
    public static final int[] attrs59 = {
        16842931, 2130969209, 2130969210, 2130969211, 2130969260, 2130969273, 2130969274
    };
    public static final int[] attrs6 = {
        2130968658, 2130968666, 2130968840, 2130969121, 2130969702, 2130969831
    };
    public static final int[] attrs60 = new int[0];
    public static final int[] attrs61 = new int[0];
    public static final int[] attrs62 = new int[0];
    public static final int[] attrs63 = new int[0];
    public static final int[] attrs64 = new int[0];
    public static final int[] attrs65 = new int[0];
    public static final int[] attrs66 = {
        2130969370
    };
    public static final int[] attrs67 = {
        16842755
    };
    public static final int[] attrs68 = new int[0];
    /**
     * Its only value, 2130969012, is also index 1 of attrs70.
     */
    public static final int[] attrs69 = {
        2130969012
    };
    public static final int[] attrs7 = {
        2130969037, 2130969166
    };
    public static final int[] attrs70 = {
        2130968843, 2130969012, 2130969047, 2130969127, 2130969623, 2130969629
    };
    public static final int[] attrs71 = {
        2130968690, 2130968691
    };
    public static final int[] attrs72 = new int[0];
    /**
     * Its only value equals index 0 of attrs71.
     */
    public static final int[] attrs73 = {
        2130968690
    };
    public static final int[] attrs74 = {
        2130969187, 2130969296
    };
    public static final int[] attrs75 = {
        2130969050
    };
    public static final int[] attrs76 = {
        2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107
    };
    public static final int[] attrs77 = new int[0];
    public static final int[] attrs78 = {
        16843017, 16843264, 2130969112
    };
    public static final int[] attrs79 = {
        16842755, 16842960, 16842961
    };
    public static final int[] attrs8 = {
        16842755, 2130968581, 2130968963, 2130968964, 2130969750
    };
    public static final int[] attrs80 = {
        16842755, 16842961
    };
    public static final int[] attrs81 = {
        16842755
    };
    public static final int[] attrs82 = new int[0];
    public static final int[] attrs83 = new int[0];
    public static final int[] attrs84 = {
        16843173, 16844052
    };
    public static final int[] attrs85 = {
        2130969754
    };
    public static final int[] attrs86 = new int[0];
    public static final int[] attrs87 = {
        2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968737, 2130968738, 2130968739, 
        2130968740, 2130968741, 2130968742
    };
    /**
     * Twenty-two consecutive values, so index i holds 2130969653 + i, ending at 2130969674 at
     * index 21. attrs89 repeats the first sixteen of these, so attrs88[i] equals attrs89[i] for
     * every i below 16.
     */
    public static final int[] attrs88 = {
        2130969653, 2130969654, 2130969655, 2130969656, 2130969657, 2130969658, 2130969659, 2130969660, 2130969661, 2130969662, 
        2130969663, 2130969664, 2130969665, 2130969666, 2130969667, 2130969668, 2130969669, 2130969670, 2130969671, 2130969672, 
        2130969673, 2130969674
    };
    /**
     * Sixteen elements, exactly the prefix of attrs88; reading index 16 here throws
     * ArrayIndexOutOfBoundsException even though attrs88 has a value there.
     */
    public static final int[] attrs89 = {
        2130969653, 2130969654, 2130969655, 2130969656, 2130969657, 2130969658, 2130969659, 2130969660, 2130969661, 2130969662, 
        2130969663, 2130969664, 2130969665, 2130969666, 2130969667, 2130969668
    };
    /**
     * Empty array, like many others here; code that reads it must check length before indexing.
     */
    public static final int[] attrs9 = new int[0];
    /**
     * Four ascending values with gaps: 2130969472 and 2130969475 and 2130969476 are missing
     * between them, so the indexes do not follow a fixed step.
     */
    public static final int[] attrs90 = {
        2130969471, 2130969473, 2130969474, 2130969477
    };
    public static final int[] attrs91 = new int[0];
    public static final int[] attrs92 = new int[0];
    public static final int[] attrs93 = new int[0];
    public static final int[] attrs94 = new int[0];
    public static final int[] attrs95 = new int[0];
    public static final int[] attrs96 = new int[0];
    public static final int[] attrs97 = new int[0];
    public static final int[] attrs98 = new int[0];
    /**
     * Last declared field. Every value in the table is below Integer.MAX_VALUE, 2147483647, and a
     * literal above that would fail to compile as an int.
     */
    public static final int[] attrs99 = new int[0];
}
