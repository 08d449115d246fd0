/*
 * Holds integer identifiers in three static nested holder classes, ValueIds, ItemIds and OtherIds,
 * which have no methods and are read directly by qualified name, such as
 * ResourceIds.ValueIds.res_7f07001d. In every entry traced in these comments, the part of the
 * field name after res_ spells the field's own value in hexadecimal, so the name alone gives back
 * the number. Each holder's initializers run when that holder class is first used. The fields are
 * not final, so any code can overwrite them afterwards, and every reader sees the value current at
 * the moment of reading.
 */
package app.resid;

/**
 * Declared final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, but an instance would carry no state because every member is static. The
 * nested classes are static, so their fields are reached without any ResourceIds instance, and
 * reading one of them does not by itself initialize the outer class.
 */
public final class ResourceIds {
    /**
     * Every name here starts with res_7f07, and 0x7f070000 is 2131165184, so each value is
     * 2131165184 plus the last four hex digits of its name. Values run from 2131165184
     * (res_7f070000) to 2131165943 (res_7f0702f7). Declaration order is not numeric order: the
     * smallest entry is declared far below the first row, so code that needs sorted values must
     * sort them itself. Because the fields are not final, they are not constant expressions and
     * cannot serve as switch case labels.
     */
    public static final class ValueIds
    {
        /**
         * First row: 0x1d is 29, and 2131165184 + 29 gives 2131165213. Across the row the offsets
         * mostly step by 57 or 58, for example 0x1d to 0x56 (86, 2131165270). The step widens to
         * 96 between 0x258 (600) and 0x2b8 (696, 2131165880).
         */
        public static int res_7f07001d = 2131165213;
        public static int res_7f070056 = 2131165270;
        public static int res_7f07008f = 2131165327;
        public static int res_7f0700c8 = 2131165384;
        public static int res_7f070102 = 2131165442;
        public static int res_7f07013a = 2131165498;
        public static int res_7f070174 = 2131165556;
        public static int res_7f0701ad = 2131165613;
        public static int res_7f0701e5 = 2131165669;
        public static int res_7f07021f = 2131165727;
        public static int res_7f070258 = 2131165784;
        public static int res_7f0702b8 = 2131165880;
        public static int res_7f0702ee = 2131165934;
        
        /**
         * Reading down a column, offsets usually rise by one, so 0x1e gives 2131165214. The ninth
         * column jumps from 0x1e5 to 0x1e7 (2131165671) and the twelfth from 0x2b8 to 0x2ba
         * (2131165882), so a value cannot be inferred from its position.
         */
        public static int res_7f07001e = 2131165214;
        public static int res_7f070057 = 2131165271;
        public static int res_7f070090 = 2131165328;
        public static int res_7f0700c9 = 2131165385;
        public static int res_7f070103 = 2131165443;
        public static int res_7f07013b = 2131165499;
        public static int res_7f070175 = 2131165557;
        public static int res_7f0701ae = 2131165614;
        public static int res_7f0701e7 = 2131165671;
        public static int res_7f070220 = 2131165728;
        public static int res_7f070259 = 2131165785;
        public static int res_7f0702ba = 2131165882;
        public static int res_7f0702ef = 2131165935;
        
        /**
         * 0x1f gives 2131165215. The sixth column skips from 0x13b to 0x13d, which is 317, giving
         * 2131165501.
         */
        public static int res_7f07001f = 2131165215;
        public static int res_7f070058 = 2131165272;
        public static int res_7f070091 = 2131165329;
        public static int res_7f0700ca = 2131165386;
        public static int res_7f070104 = 2131165444;
        public static int res_7f07013d = 2131165501;
        public static int res_7f070176 = 2131165558;
        public static int res_7f0701af = 2131165615;
        public static int res_7f0701e9 = 2131165673;
        public static int res_7f070221 = 2131165729;
        public static int res_7f07025a = 2131165786;
        public static int res_7f0702bc = 2131165884;
        public static int res_7f0702f0 = 2131165936;
        
        /**
         * 0x20 is 32, giving 2131165216. The third column moves from 0x91 (2131165329) to 0x93
         * (147, 2131165331).
         */
        public static int res_7f070020 = 2131165216;
        public static int res_7f070059 = 2131165273;
        public static int res_7f070093 = 2131165331;
        public static int res_7f0700cb = 2131165387;
        public static int res_7f070105 = 2131165445;
        public static int res_7f07013e = 2131165502;
        public static int res_7f070177 = 2131165559;
        public static int res_7f0701b0 = 2131165616;
        public static int res_7f0701ea = 2131165674;
        public static int res_7f070222 = 2131165730;
        public static int res_7f07025b = 2131165787;
        public static int res_7f0702bd = 2131165885;
        public static int res_7f0702f1 = 2131165937;
        
        /**
         * Every column is exactly one above the row before. The row starts at 0x21 (2131165217)
         * and ends at 0x2f2, which is 754, giving 2131165938.
         */
        public static int res_7f070021 = 2131165217;
        public static int res_7f07005a = 2131165274;
        public static int res_7f070094 = 2131165332;
        public static int res_7f0700cc = 2131165388;
        public static int res_7f070106 = 2131165446;
        public static int res_7f07013f = 2131165503;
        public static int res_7f070178 = 2131165560;
        public static int res_7f0701b1 = 2131165617;
        public static int res_7f0701eb = 2131165675;
        public static int res_7f070223 = 2131165731;
        public static int res_7f07025c = 2131165788;
        public static int res_7f0702be = 2131165886;
        public static int res_7f0702f2 = 2131165938;
        
        /**
         * 0x22 gives 2131165218. The tenth column jumps from 0x223 to 0x225, which is 549, giving
         * 2131165733.
         */
        public static int res_7f070022 = 2131165218;
        public static int res_7f07005b = 2131165275;
        public static int res_7f070095 = 2131165333;
        public static int res_7f0700cd = 2131165389;
        public static int res_7f070107 = 2131165447;
        public static int res_7f070140 = 2131165504;
        public static int res_7f070179 = 2131165561;
        public static int res_7f0701b2 = 2131165618;
        public static int res_7f0701ec = 2131165676;
        public static int res_7f070225 = 2131165733;
        public static int res_7f07025d = 2131165789;
        public static int res_7f0702bf = 2131165887;
        public static int res_7f0702f3 = 2131165939;
        
        /**
         * 0x23 gives 2131165219. The fourth column goes from 0xcd to 0xcf (207, 2131165391), and
         * the seventh from 0x179 to 0x17b (379, 2131165563).
         */
        public static int res_7f070023 = 2131165219;
        public static int res_7f07005c = 2131165276;
        public static int res_7f070096 = 2131165334;
        public static int res_7f0700cf = 2131165391;
        public static int res_7f070108 = 2131165448;
        public static int res_7f070141 = 2131165505;
        public static int res_7f07017b = 2131165563;
        public static int res_7f0701b3 = 2131165619;
        public static int res_7f0701ed = 2131165677;
        public static int res_7f070226 = 2131165734;
        public static int res_7f07025e = 2131165790;
        public static int res_7f0702c0 = 2131165888;
        public static int res_7f0702f4 = 2131165940;
        
        /**
         * Only the first column jumps by two, from 0x23 to 0x25. 0x25 is 37, giving 2131165221.
         */
        public static int res_7f070025 = 2131165221;
        public static int res_7f07005d = 2131165277;
        public static int res_7f070097 = 2131165335;
        public static int res_7f0700d0 = 2131165392;
        public static int res_7f070109 = 2131165449;
        public static int res_7f070142 = 2131165506;
        public static int res_7f07017c = 2131165564;
        public static int res_7f0701b4 = 2131165620;
        public static int res_7f0701ee = 2131165678;
        public static int res_7f070227 = 2131165735;
        public static int res_7f07025f = 2131165791;
        public static int res_7f0702c1 = 2131165889;
        public static int res_7f0702f5 = 2131165941;
        
        /**
         * 0x26 gives 2131165222. The eleventh column moves from 0x25f to 0x261, which is 609,
         * giving 2131165793.
         */
        public static int res_7f070026 = 2131165222;
        public static int res_7f07005e = 2131165278;
        public static int res_7f070098 = 2131165336;
        public static int res_7f0700d1 = 2131165393;
        public static int res_7f07010a = 2131165450;
        public static int res_7f070143 = 2131165507;
        public static int res_7f07017d = 2131165565;
        public static int res_7f0701b5 = 2131165621;
        public static int res_7f0701ef = 2131165679;
        public static int res_7f070228 = 2131165736;
        public static int res_7f070261 = 2131165793;
        public static int res_7f0702c2 = 2131165890;
        public static int res_7f0702f6 = 2131165942;
        
        /**
         * Last thirteen-entry row of the upper block. The eighth column goes 0x1b5 to 0x1b7
         * (2131165623), the eleventh 0x261 to 0x263 (2131165795), and the last column ends at
         * 0x2f7, the largest value in ValueIds.
         */
        public static int res_7f070027 = 2131165223;
        public static int res_7f07005f = 2131165279;
        public static int res_7f070099 = 2131165337;
        public static int res_7f0700d2 = 2131165394;
        public static int res_7f07010b = 2131165451;
        public static int res_7f070144 = 2131165508;
        public static int res_7f07017e = 2131165566;
        public static int res_7f0701b7 = 2131165623;
        public static int res_7f0701f0 = 2131165680;
        public static int res_7f070229 = 2131165737;
        public static int res_7f070263 = 2131165795;
        public static int res_7f0702c3 = 2131165891;
        public static int res_7f0702f7 = 2131165943;
        
        /**
         * The rows from here down to 0x38 hold twelve fields. 0x28 gives 2131165224. The second
         * column jumps 0x5f to 0x61 (97, 2131165281), and the eleventh column starts at 0x264
         * (612, 2131165796).
         */
        public static int res_7f070028 = 2131165224;
        public static int res_7f070061 = 2131165281;
        public static int res_7f07009a = 2131165338;
        public static int res_7f0700d3 = 2131165395;
        public static int res_7f07010d = 2131165453;
        public static int res_7f070145 = 2131165509;
        public static int res_7f07017f = 2131165567;
        public static int res_7f0701b8 = 2131165624;
        public static int res_7f0701f1 = 2131165681;
        public static int res_7f07022a = 2131165738;
        public static int res_7f070264 = 2131165796;
        public static int res_7f0702c4 = 2131165892;
        
        /**
         * 0x29 gives 2131165225. From here the eleventh column advances by two per row: 0x266 is
         * 614, giving 2131165798.
         */
        public static int res_7f070029 = 2131165225;
        public static int res_7f070062 = 2131165282;
        public static int res_7f07009b = 2131165339;
        public static int res_7f0700d4 = 2131165396;
        public static int res_7f07010e = 2131165454;
        public static int res_7f070146 = 2131165510;
        public static int res_7f070180 = 2131165568;
        public static int res_7f0701b9 = 2131165625;
        public static int res_7f0701f2 = 2131165682;
        public static int res_7f07022b = 2131165739;
        public static int res_7f070266 = 2131165798;
        public static int res_7f0702c5 = 2131165893;
        
        /**
         * 0x2a is 42, giving 2131165226. The eleventh column is at 0x268 (616, 2131165800), two
         * past the row above.
         */
        public static int res_7f07002a = 2131165226;
        public static int res_7f070063 = 2131165283;
        public static int res_7f07009c = 2131165340;
        public static int res_7f0700d5 = 2131165397;
        public static int res_7f07010f = 2131165455;
        public static int res_7f070147 = 2131165511;
        public static int res_7f070181 = 2131165569;
        public static int res_7f0701ba = 2131165626;
        public static int res_7f0701f3 = 2131165683;
        public static int res_7f07022c = 2131165740;
        public static int res_7f070268 = 2131165800;
        public static int res_7f0702c6 = 2131165894;
        
        /**
         * 0x2b gives 2131165227. The sixth column jumps to 0x149 (329, 2131165513) and the ninth
         * to 0x1f5 (501, 2131165685).
         */
        public static int res_7f07002b = 2131165227;
        public static int res_7f070064 = 2131165284;
        public static int res_7f07009d = 2131165341;
        public static int res_7f0700d6 = 2131165398;
        public static int res_7f070110 = 2131165456;
        public static int res_7f070149 = 2131165513;
        public static int res_7f070182 = 2131165570;
        public static int res_7f0701bb = 2131165627;
        public static int res_7f0701f5 = 2131165685;
        public static int res_7f07022d = 2131165741;
        public static int res_7f07026a = 2131165802;
        public static int res_7f0702c7 = 2131165895;
        
        /**
         * 0x2c gives 2131165228. The third column moves from 0x9d to 0x9f (159, 2131165343), and
         * the eleventh reaches 0x26c (620, 2131165804).
         */
        public static int res_7f07002c = 2131165228;
        public static int res_7f070065 = 2131165285;
        public static int res_7f07009f = 2131165343;
        public static int res_7f0700d7 = 2131165399;
        public static int res_7f070111 = 2131165457;
        public static int res_7f07014a = 2131165514;
        public static int res_7f070183 = 2131165571;
        public static int res_7f0701bc = 2131165628;
        public static int res_7f0701f6 = 2131165686;
        public static int res_7f07022e = 2131165742;
        public static int res_7f07026c = 2131165804;
        public static int res_7f0702c8 = 2131165896;
        
        /**
         * 0x2d gives 2131165229. The third column is 0xa0 (160, 2131165344), and the eleventh
         * column's 0x26e gives 2131165806.
         */
        public static int res_7f07002d = 2131165229;
        public static int res_7f070066 = 2131165286;
        public static int res_7f0700a0 = 2131165344;
        public static int res_7f0700d8 = 2131165400;
        public static int res_7f070112 = 2131165458;
        public static int res_7f07014b = 2131165515;
        public static int res_7f070184 = 2131165572;
        public static int res_7f0701bd = 2131165629;
        public static int res_7f0701f7 = 2131165687;
        public static int res_7f07022f = 2131165743;
        public static int res_7f07026e = 2131165806;
        public static int res_7f0702c9 = 2131165897;
        
        /**
         * 0x2e gives 2131165230. The tenth column jumps from 0x22f to 0x231, which is 561, giving
         * 2131165745.
         */
        public static int res_7f07002e = 2131165230;
        public static int res_7f070067 = 2131165287;
        public static int res_7f0700a1 = 2131165345;
        public static int res_7f0700d9 = 2131165401;
        public static int res_7f070113 = 2131165459;
        public static int res_7f07014c = 2131165516;
        public static int res_7f070185 = 2131165573;
        public static int res_7f0701be = 2131165630;
        public static int res_7f0701f8 = 2131165688;
        public static int res_7f070231 = 2131165745;
        public static int res_7f070270 = 2131165808;
        public static int res_7f0702ca = 2131165898;
        
        /**
         * 0x2f gives 2131165231. The fourth column goes 0xd9 to 0xdb (219, 2131165403), and the
         * seventh 0x185 to 0x187 (391, 2131165575).
         */
        public static int res_7f07002f = 2131165231;
        public static int res_7f070068 = 2131165288;
        public static int res_7f0700a2 = 2131165346;
        public static int res_7f0700db = 2131165403;
        public static int res_7f070114 = 2131165460;
        public static int res_7f07014d = 2131165517;
        public static int res_7f070187 = 2131165575;
        public static int res_7f0701bf = 2131165631;
        public static int res_7f0701f9 = 2131165689;
        public static int res_7f070232 = 2131165746;
        public static int res_7f070272 = 2131165810;
        public static int res_7f0702cb = 2131165899;
        
        /**
         * The first column jumps from 0x2f to 0x31. 0x31 is 49, giving 2131165233.
         */
        public static int res_7f070031 = 2131165233;
        public static int res_7f070069 = 2131165289;
        public static int res_7f0700a3 = 2131165347;
        public static int res_7f0700dc = 2131165404;
        public static int res_7f070115 = 2131165461;
        public static int res_7f07014e = 2131165518;
        public static int res_7f070188 = 2131165576;
        public static int res_7f0701c0 = 2131165632;
        public static int res_7f0701fa = 2131165690;
        public static int res_7f070233 = 2131165747;
        public static int res_7f070274 = 2131165812;
        public static int res_7f0702cc = 2131165900;
        
        /**
         * 0x32 gives 2131165234. The eleventh column is 0x276, which is 630, giving 2131165814.
         */
        public static int res_7f070032 = 2131165234;
        public static int res_7f07006a = 2131165290;
        public static int res_7f0700a4 = 2131165348;
        public static int res_7f0700dd = 2131165405;
        public static int res_7f070116 = 2131165462;
        public static int res_7f07014f = 2131165519;
        public static int res_7f070189 = 2131165577;
        public static int res_7f0701c1 = 2131165633;
        public static int res_7f0701fb = 2131165691;
        public static int res_7f070234 = 2131165748;
        public static int res_7f070276 = 2131165814;
        public static int res_7f0702cd = 2131165901;
        
        /**
         * 0x33 gives 2131165235. The eighth column moves from 0x1c1 to 0x1c3, which is 451, giving
         * 2131165635.
         */
        public static int res_7f070033 = 2131165235;
        public static int res_7f07006b = 2131165291;
        public static int res_7f0700a5 = 2131165349;
        public static int res_7f0700de = 2131165406;
        public static int res_7f070117 = 2131165463;
        public static int res_7f070150 = 2131165520;
        public static int res_7f07018a = 2131165578;
        public static int res_7f0701c3 = 2131165635;
        public static int res_7f0701fc = 2131165692;
        public static int res_7f070235 = 2131165749;
        public static int res_7f070278 = 2131165816;
        public static int res_7f0702ce = 2131165902;
        
        /**
         * The second column goes 0x6b to 0x6d (109, 2131165293), and the fifth 0x117 to 0x119
         * (281, 2131165465).
         */
        public static int res_7f070034 = 2131165236;
        public static int res_7f07006d = 2131165293;
        public static int res_7f0700a6 = 2131165350;
        public static int res_7f0700df = 2131165407;
        public static int res_7f070119 = 2131165465;
        public static int res_7f070151 = 2131165521;
        public static int res_7f07018b = 2131165579;
        public static int res_7f0701c4 = 2131165636;
        public static int res_7f0701fd = 2131165693;
        public static int res_7f070236 = 2131165750;
        public static int res_7f07027a = 2131165818;
        public static int res_7f0702cf = 2131165903;
        
        /**
         * Every column rises by one except the eleventh, which steps by two to 0x27c (636,
         * 2131165820). The row starts at 0x35 (2131165237).
         */
        public static int res_7f070035 = 2131165237;
        public static int res_7f07006e = 2131165294;
        public static int res_7f0700a7 = 2131165351;
        public static int res_7f0700e0 = 2131165408;
        public static int res_7f07011a = 2131165466;
        public static int res_7f070152 = 2131165522;
        public static int res_7f07018c = 2131165580;
        public static int res_7f0701c5 = 2131165637;
        public static int res_7f0701fe = 2131165694;
        public static int res_7f070237 = 2131165751;
        public static int res_7f07027c = 2131165820;
        public static int res_7f0702d0 = 2131165904;
        
        /**
         * The same pattern as the row above: 0x36 gives 2131165238, and the eleventh column's
         * 0x27e (638) gives 2131165822.
         */
        public static int res_7f070036 = 2131165238;
        public static int res_7f07006f = 2131165295;
        public static int res_7f0700a8 = 2131165352;
        public static int res_7f0700e1 = 2131165409;
        public static int res_7f07011b = 2131165467;
        public static int res_7f070153 = 2131165523;
        public static int res_7f07018d = 2131165581;
        public static int res_7f0701c6 = 2131165638;
        public static int res_7f0701ff = 2131165695;
        public static int res_7f070238 = 2131165752;
        public static int res_7f07027e = 2131165822;
        public static int res_7f0702d1 = 2131165905;
        
        /**
         * The sixth column goes 0x153 to 0x155 (341, 2131165525), and the ninth 0x1ff to 0x201
         * (513, 2131165697).
         */
        public static int res_7f070037 = 2131165239;
        public static int res_7f070070 = 2131165296;
        public static int res_7f0700a9 = 2131165353;
        public static int res_7f0700e2 = 2131165410;
        public static int res_7f07011c = 2131165468;
        public static int res_7f070155 = 2131165525;
        public static int res_7f07018e = 2131165582;
        public static int res_7f0701c7 = 2131165639;
        public static int res_7f070201 = 2131165697;
        public static int res_7f070239 = 2131165753;
        public static int res_7f070280 = 2131165824;
        public static int res_7f0702d2 = 2131165906;
        
        /**
         * Last twelve-entry row. 0x38 gives 2131165240, the third column is 0xab (171,
         * 2131165355), and the row ends at 0x2d3 (723, 2131165907).
         */
        public static int res_7f070038 = 2131165240;
        public static int res_7f070071 = 2131165297;
        public static int res_7f0700ab = 2131165355;
        public static int res_7f0700e3 = 2131165411;
        public static int res_7f07011d = 2131165469;
        public static int res_7f070156 = 2131165526;
        public static int res_7f07018f = 2131165583;
        public static int res_7f0701c8 = 2131165640;
        public static int res_7f070202 = 2131165698;
        public static int res_7f07023a = 2131165754;
        public static int res_7f070282 = 2131165826;
        public static int res_7f0702d3 = 2131165907;
        
        /**
         * Rows return to thirteen entries, led by a new first column starting at 0x0, which gives
         * 2131165184, the smallest value. The other columns move one place right: the twelfth
         * column's 0x284 (644, 2131165828) continues the step-by-two column, and 0x2d4 gives
         * 2131165908.
         */
        public static int res_7f070000 = 2131165184;
        public static int res_7f070039 = 2131165241;
        public static int res_7f070072 = 2131165298;
        public static int res_7f0700ac = 2131165356;
        public static int res_7f0700e4 = 2131165412;
        public static int res_7f07011e = 2131165470;
        public static int res_7f070157 = 2131165527;
        public static int res_7f070190 = 2131165584;
        public static int res_7f0701c9 = 2131165641;
        public static int res_7f070203 = 2131165699;
        public static int res_7f07023b = 2131165755;
        public static int res_7f070284 = 2131165828;
        public static int res_7f0702d4 = 2131165908;
        
        /**
         * The first column steps from 0x0 to 0x2, giving 2131165186. The eleventh column jumps
         * 0x23b to 0x23d (573, 2131165757).
         */
        public static int res_7f070002 = 2131165186;
        public static int res_7f07003a = 2131165242;
        public static int res_7f070073 = 2131165299;
        public static int res_7f0700ad = 2131165357;
        public static int res_7f0700e5 = 2131165413;
        public static int res_7f07011f = 2131165471;
        public static int res_7f070158 = 2131165528;
        public static int res_7f070191 = 2131165585;
        public static int res_7f0701ca = 2131165642;
        public static int res_7f070204 = 2131165700;
        public static int res_7f07023d = 2131165757;
        public static int res_7f070286 = 2131165830;
        public static int res_7f0702d5 = 2131165909;
        
        /**
         * 0x3 gives 2131165187. The fifth column goes 0xe5 to 0xe7 (231, 2131165415), and the
         * eighth 0x191 to 0x193 (403, 2131165587).
         */
        public static int res_7f070003 = 2131165187;
        public static int res_7f07003b = 2131165243;
        public static int res_7f070074 = 2131165300;
        public static int res_7f0700ae = 2131165358;
        public static int res_7f0700e7 = 2131165415;
        public static int res_7f070120 = 2131165472;
        public static int res_7f070159 = 2131165529;
        public static int res_7f070193 = 2131165587;
        public static int res_7f0701cb = 2131165643;
        public static int res_7f070205 = 2131165701;
        public static int res_7f07023e = 2131165758;
        public static int res_7f070288 = 2131165832;
        public static int res_7f0702d6 = 2131165910;
        
        /**
         * 0x4 gives 2131165188. The second column jumps 0x3b to 0x3d (61, 2131165245), and the
         * twelfth column's 0x28a (650) gives 2131165834.
         */
        public static int res_7f070004 = 2131165188;
        public static int res_7f07003d = 2131165245;
        public static int res_7f070075 = 2131165301;
        public static int res_7f0700af = 2131165359;
        public static int res_7f0700e8 = 2131165416;
        public static int res_7f070121 = 2131165473;
        public static int res_7f07015a = 2131165530;
        public static int res_7f070194 = 2131165588;
        public static int res_7f0701cc = 2131165644;
        public static int res_7f070206 = 2131165702;
        public static int res_7f07023f = 2131165759;
        public static int res_7f07028a = 2131165834;
        public static int res_7f0702d7 = 2131165911;
        
        /**
         * Every column rises by one except the twelfth, which steps by two to 0x28c (652,
         * 2131165836). The row starts at 0x5 (2131165189).
         */
        public static int res_7f070005 = 2131165189;
        public static int res_7f07003e = 2131165246;
        public static int res_7f070076 = 2131165302;
        public static int res_7f0700b0 = 2131165360;
        public static int res_7f0700e9 = 2131165417;
        public static int res_7f070122 = 2131165474;
        public static int res_7f07015b = 2131165531;
        public static int res_7f070195 = 2131165589;
        public static int res_7f0701cd = 2131165645;
        public static int res_7f070207 = 2131165703;
        public static int res_7f070240 = 2131165760;
        public static int res_7f07028c = 2131165836;
        public static int res_7f0702d8 = 2131165912;
        
        /**
         * 0x6 gives 2131165190. The ninth column moves from 0x1cd to 0x1cf, which is 463, giving
         * 2131165647.
         */
        public static int res_7f070006 = 2131165190;
        public static int res_7f07003f = 2131165247;
        public static int res_7f070077 = 2131165303;
        public static int res_7f0700b1 = 2131165361;
        public static int res_7f0700ea = 2131165418;
        public static int res_7f070123 = 2131165475;
        public static int res_7f07015c = 2131165532;
        public static int res_7f070196 = 2131165590;
        public static int res_7f0701cf = 2131165647;
        public static int res_7f070208 = 2131165704;
        public static int res_7f070241 = 2131165761;
        public static int res_7f07028e = 2131165838;
        public static int res_7f0702d9 = 2131165913;
        
        /**
         * The third column goes 0x77 to 0x79 (121, 2131165305), and the sixth 0x123 to 0x125 (293,
         * 2131165477).
         */
        public static int res_7f070007 = 2131165191;
        public static int res_7f070040 = 2131165248;
        public static int res_7f070079 = 2131165305;
        public static int res_7f0700b2 = 2131165362;
        public static int res_7f0700eb = 2131165419;
        public static int res_7f070125 = 2131165477;
        public static int res_7f07015d = 2131165533;
        public static int res_7f070197 = 2131165591;
        public static int res_7f0701d0 = 2131165648;
        public static int res_7f070209 = 2131165705;
        public static int res_7f070242 = 2131165762;
        public static int res_7f070290 = 2131165840;
        public static int res_7f0702da = 2131165914;
        
        /**
         * 0x8 gives 2131165192. The third column jumps again, 0x79 to 0x7b (123, 2131165307).
         */
        public static int res_7f070008 = 2131165192;
        public static int res_7f070041 = 2131165249;
        public static int res_7f07007b = 2131165307;
        public static int res_7f0700b3 = 2131165363;
        public static int res_7f0700ec = 2131165420;
        public static int res_7f070126 = 2131165478;
        public static int res_7f07015e = 2131165534;
        public static int res_7f070198 = 2131165592;
        public static int res_7f0701d1 = 2131165649;
        public static int res_7f07020a = 2131165706;
        public static int res_7f070243 = 2131165763;
        public static int res_7f070292 = 2131165842;
        public static int res_7f0702db = 2131165915;
        
        /**
         * 0x9 gives 2131165193. The twelfth column is 0x294, which is 660, giving 2131165844.
         */
        public static int res_7f070009 = 2131165193;
        public static int res_7f070042 = 2131165250;
        public static int res_7f07007c = 2131165308;
        public static int res_7f0700b4 = 2131165364;
        public static int res_7f0700ed = 2131165421;
        public static int res_7f070127 = 2131165479;
        public static int res_7f07015f = 2131165535;
        public static int res_7f070199 = 2131165593;
        public static int res_7f0701d2 = 2131165650;
        public static int res_7f07020b = 2131165707;
        public static int res_7f070244 = 2131165764;
        public static int res_7f070294 = 2131165844;
        public static int res_7f0702dc = 2131165916;
        
        /**
         * 0xa gives 2131165194. The seventh column goes 0x15f to 0x161 (353, 2131165537), and the
         * tenth 0x20b to 0x20d (525, 2131165709).
         */
        public static int res_7f07000a = 2131165194;
        public static int res_7f070043 = 2131165251;
        public static int res_7f07007d = 2131165309;
        public static int res_7f0700b5 = 2131165365;
        public static int res_7f0700ee = 2131165422;
        public static int res_7f070128 = 2131165480;
        public static int res_7f070161 = 2131165537;
        public static int res_7f07019a = 2131165594;
        public static int res_7f0701d3 = 2131165651;
        public static int res_7f07020d = 2131165709;
        public static int res_7f070245 = 2131165765;
        public static int res_7f070296 = 2131165846;
        public static int res_7f0702dd = 2131165917;
        
        /**
         * 0xb gives 2131165195. The fourth column moves from 0xb5 to 0xb7, which is 183, giving
         * 2131165367.
         */
        public static int res_7f07000b = 2131165195;
        public static int res_7f070044 = 2131165252;
        public static int res_7f07007e = 2131165310;
        public static int res_7f0700b7 = 2131165367;
        public static int res_7f0700ef = 2131165423;
        public static int res_7f070129 = 2131165481;
        public static int res_7f070162 = 2131165538;
        public static int res_7f07019b = 2131165595;
        public static int res_7f0701d4 = 2131165652;
        public static int res_7f07020e = 2131165710;
        public static int res_7f070246 = 2131165766;
        public static int res_7f070298 = 2131165848;
        public static int res_7f0702de = 2131165918;
        
        /**
         * The first column jumps from 0xb to 0xd. 0xd is 13, giving 2131165197.
         */
        public static int res_7f07000d = 2131165197;
        public static int res_7f070045 = 2131165253;
        public static int res_7f07007f = 2131165311;
        public static int res_7f0700b8 = 2131165368;
        public static int res_7f0700f0 = 2131165424;
        public static int res_7f07012a = 2131165482;
        public static int res_7f070163 = 2131165539;
        public static int res_7f07019c = 2131165596;
        public static int res_7f0701d5 = 2131165653;
        public static int res_7f07020f = 2131165711;
        public static int res_7f070247 = 2131165767;
        public static int res_7f07029a = 2131165850;
        public static int res_7f0702df = 2131165919;
        
        /**
         * 0xe gives 2131165198. The eleventh column goes from 0x247 to 0x249, which is 585, giving
         * 2131165769.
         */
        public static int res_7f07000e = 2131165198;
        public static int res_7f070046 = 2131165254;
        public static int res_7f070080 = 2131165312;
        public static int res_7f0700b9 = 2131165369;
        public static int res_7f0700f1 = 2131165425;
        public static int res_7f07012b = 2131165483;
        public static int res_7f070164 = 2131165540;
        public static int res_7f07019d = 2131165597;
        public static int res_7f0701d6 = 2131165654;
        public static int res_7f070210 = 2131165712;
        public static int res_7f070249 = 2131165769;
        public static int res_7f07029c = 2131165852;
        public static int res_7f0702e0 = 2131165920;
        
        /**
         * 0xf gives 2131165199. The fifth column goes 0xf1 to 0xf3 (243, 2131165427), and the
         * eighth 0x19d to 0x19f (415, 2131165599).
         */
        public static int res_7f07000f = 2131165199;
        public static int res_7f070047 = 2131165255;
        public static int res_7f070081 = 2131165313;
        public static int res_7f0700ba = 2131165370;
        public static int res_7f0700f3 = 2131165427;
        public static int res_7f07012c = 2131165484;
        public static int res_7f070165 = 2131165541;
        public static int res_7f07019f = 2131165599;
        public static int res_7f0701d7 = 2131165655;
        public static int res_7f070211 = 2131165713;
        public static int res_7f07024a = 2131165770;
        public static int res_7f07029e = 2131165854;
        public static int res_7f0702e1 = 2131165921;
        
        /**
         * 0x10 is 16, giving 2131165200. The second column jumps to 0x49 (73, 2131165257) and the
         * fifth to 0xf5 (245, 2131165429).
         */
        public static int res_7f070010 = 2131165200;
        public static int res_7f070049 = 2131165257;
        public static int res_7f070082 = 2131165314;
        public static int res_7f0700bb = 2131165371;
        public static int res_7f0700f5 = 2131165429;
        public static int res_7f07012d = 2131165485;
        public static int res_7f070166 = 2131165542;
        public static int res_7f0701a0 = 2131165600;
        public static int res_7f0701d8 = 2131165656;
        public static int res_7f070212 = 2131165714;
        public static int res_7f07024b = 2131165771;
        public static int res_7f0702a0 = 2131165856;
        public static int res_7f0702e2 = 2131165922;
        
        /**
         * 0x11 gives 2131165201. The twelfth column's 0x2a2 is 674, giving 2131165858.
         */
        public static int res_7f070011 = 2131165201;
        public static int res_7f07004a = 2131165258;
        public static int res_7f070083 = 2131165315;
        public static int res_7f0700bc = 2131165372;
        public static int res_7f0700f6 = 2131165430;
        public static int res_7f07012e = 2131165486;
        public static int res_7f070167 = 2131165543;
        public static int res_7f0701a1 = 2131165601;
        public static int res_7f0701d9 = 2131165657;
        public static int res_7f070213 = 2131165715;
        public static int res_7f07024c = 2131165772;
        public static int res_7f0702a2 = 2131165858;
        public static int res_7f0702e3 = 2131165923;
        
        /**
         * 0x12 gives 2131165202. The ninth column moves from 0x1d9 to 0x1db, which is 475, giving
         * 2131165659.
         */
        public static int res_7f070012 = 2131165202;
        public static int res_7f07004b = 2131165259;
        public static int res_7f070084 = 2131165316;
        public static int res_7f0700bd = 2131165373;
        public static int res_7f0700f7 = 2131165431;
        public static int res_7f07012f = 2131165487;
        public static int res_7f070168 = 2131165544;
        public static int res_7f0701a2 = 2131165602;
        public static int res_7f0701db = 2131165659;
        public static int res_7f070214 = 2131165716;
        public static int res_7f07024d = 2131165773;
        public static int res_7f0702a4 = 2131165860;
        public static int res_7f0702e4 = 2131165924;
        
        /**
         * The sixth column jumps from 0x12f to 0x131, which is 305, giving 2131165489.
         */
        public static int res_7f070013 = 2131165203;
        public static int res_7f07004c = 2131165260;
        public static int res_7f070085 = 2131165317;
        public static int res_7f0700be = 2131165374;
        public static int res_7f0700f8 = 2131165432;
        public static int res_7f070131 = 2131165489;
        public static int res_7f070169 = 2131165545;
        public static int res_7f0701a3 = 2131165603;
        public static int res_7f0701dc = 2131165660;
        public static int res_7f070215 = 2131165717;
        public static int res_7f07024e = 2131165774;
        public static int res_7f0702a6 = 2131165862;
        public static int res_7f0702e5 = 2131165925;
        
        /**
         * 0x14 gives 2131165204. The third column goes from 0x85 to 0x87, which is 135, giving
         * 2131165319.
         */
        public static int res_7f070014 = 2131165204;
        public static int res_7f07004d = 2131165261;
        public static int res_7f070087 = 2131165319;
        public static int res_7f0700bf = 2131165375;
        public static int res_7f0700f9 = 2131165433;
        public static int res_7f070132 = 2131165490;
        public static int res_7f07016a = 2131165546;
        public static int res_7f0701a4 = 2131165604;
        public static int res_7f0701dd = 2131165661;
        public static int res_7f070216 = 2131165718;
        public static int res_7f07024f = 2131165775;
        public static int res_7f0702a8 = 2131165864;
        public static int res_7f0702e6 = 2131165926;
        
        /**
         * 0x15 gives 2131165205. The twelfth column's 0x2aa (682) gives 2131165866, and the row
         * ends at 0x2e7 (743, 2131165927).
         */
        public static int res_7f070015 = 2131165205;
        public static int res_7f07004e = 2131165262;
        public static int res_7f070088 = 2131165320;
        public static int res_7f0700c0 = 2131165376;
        public static int res_7f0700fa = 2131165434;
        public static int res_7f070133 = 2131165491;
        public static int res_7f07016b = 2131165547;
        public static int res_7f0701a5 = 2131165605;
        public static int res_7f0701de = 2131165662;
        public static int res_7f070217 = 2131165719;
        public static int res_7f070250 = 2131165776;
        public static int res_7f0702aa = 2131165866;
        public static int res_7f0702e7 = 2131165927;
        
        /**
         * The seventh column goes 0x16b to 0x16d (365, 2131165549), and the tenth 0x217 to 0x219
         * (537, 2131165721).
         */
        public static int res_7f070016 = 2131165206;
        public static int res_7f07004f = 2131165263;
        public static int res_7f070089 = 2131165321;
        public static int res_7f0700c1 = 2131165377;
        public static int res_7f0700fb = 2131165435;
        public static int res_7f070134 = 2131165492;
        public static int res_7f07016d = 2131165549;
        public static int res_7f0701a6 = 2131165606;
        public static int res_7f0701df = 2131165663;
        public static int res_7f070219 = 2131165721;
        public static int res_7f070251 = 2131165777;
        public static int res_7f0702ac = 2131165868;
        public static int res_7f0702e8 = 2131165928;
        
        /**
         * The fourth column jumps 0xc1 to 0xc3 (195, 2131165379), and the seventh 0x16d to 0x16f
         * (367, 2131165551).
         */
        public static int res_7f070017 = 2131165207;
        public static int res_7f070050 = 2131165264;
        public static int res_7f07008a = 2131165322;
        public static int res_7f0700c3 = 2131165379;
        public static int res_7f0700fc = 2131165436;
        public static int res_7f070135 = 2131165493;
        public static int res_7f07016f = 2131165551;
        public static int res_7f0701a7 = 2131165607;
        public static int res_7f0701e0 = 2131165664;
        public static int res_7f07021a = 2131165722;
        public static int res_7f070252 = 2131165778;
        public static int res_7f0702ae = 2131165870;
        public static int res_7f0702e9 = 2131165929;
        
        /**
         * The first column goes from 0x17 to 0x19. 0x19 is 25, giving 2131165209.
         */
        public static int res_7f070019 = 2131165209;
        public static int res_7f070051 = 2131165265;
        public static int res_7f07008b = 2131165323;
        public static int res_7f0700c4 = 2131165380;
        public static int res_7f0700fd = 2131165437;
        public static int res_7f070136 = 2131165494;
        public static int res_7f070170 = 2131165552;
        public static int res_7f0701a8 = 2131165608;
        public static int res_7f0701e1 = 2131165665;
        public static int res_7f07021b = 2131165723;
        public static int res_7f070253 = 2131165779;
        public static int res_7f0702b0 = 2131165872;
        public static int res_7f0702ea = 2131165930;
        
        /**
         * 0x1a gives 2131165210. The eleventh column moves from 0x253 to 0x255, which is 597,
         * giving 2131165781.
         */
        public static int res_7f07001a = 2131165210;
        public static int res_7f070052 = 2131165266;
        public static int res_7f07008c = 2131165324;
        public static int res_7f0700c5 = 2131165381;
        public static int res_7f0700fe = 2131165438;
        public static int res_7f070137 = 2131165495;
        public static int res_7f070171 = 2131165553;
        public static int res_7f0701a9 = 2131165609;
        public static int res_7f0701e2 = 2131165666;
        public static int res_7f07021c = 2131165724;
        public static int res_7f070255 = 2131165781;
        public static int res_7f0702b2 = 2131165874;
        public static int res_7f0702eb = 2131165931;
        
        /**
         * The eighth column jumps from 0x1a9 to 0x1ab, which is 427, giving 2131165611.
         */
        public static int res_7f07001b = 2131165211;
        public static int res_7f070053 = 2131165267;
        public static int res_7f07008d = 2131165325;
        public static int res_7f0700c6 = 2131165382;
        public static int res_7f0700ff = 2131165439;
        public static int res_7f070138 = 2131165496;
        public static int res_7f070172 = 2131165554;
        public static int res_7f0701ab = 2131165611;
        public static int res_7f0701e3 = 2131165667;
        public static int res_7f07021d = 2131165725;
        public static int res_7f070256 = 2131165782;
        public static int res_7f0702b4 = 2131165876;
        public static int res_7f0702ec = 2131165932;
        
        /**
         * Last row. The second column goes 0x53 to 0x55 (85, 2131165269) and the fifth 0xff to
         * 0x101 (257, 2131165441). The first column ends at 0x1c (2131165212), one below the 0x1d
         * that opens the class.
         */
        public static int res_7f07001c = 2131165212;
        public static int res_7f070055 = 2131165269;
        public static int res_7f07008e = 2131165326;
        public static int res_7f0700c7 = 2131165383;
        public static int res_7f070101 = 2131165441;
        public static int res_7f070139 = 2131165497;
        public static int res_7f070173 = 2131165555;
        public static int res_7f0701ac = 2131165612;
        public static int res_7f0701e4 = 2131165668;
        public static int res_7f07021e = 2131165726;
        public static int res_7f070257 = 2131165783;
        public static int res_7f0702b6 = 2131165878;
        public static int res_7f0702ed = 2131165933;
    }
    
    /**
     * Four fields named 0x7f0b0192 through 0x7f0b0195. 0x7f0b0000 is 2131427328, so the values run
     * consecutively from 2131427730 to 2131427733. All four lie above every ValueIds value, whose
     * largest is 2131165943.
     */
    public static final class ItemIds
    {
        /**
         * 0x192 is 402, and 2131427328 + 402 gives 2131427730.
         */
        public static int res_7f0b0192 = 2131427730;
        public static int res_7f0b0193 = 2131427731;
        public static int res_7f0b0194 = 2131427732;
        /**
         * 0x195 is 405, giving 2131427733, three above the first field in this class.
         */
        public static int res_7f0b0195 = 2131427733;
    }

    /**
     * Two fields whose names start res_7f0e. 0x7f0e0000 is 2131623936, so their values sit above
     * both other holders' ranges.
     */
    public static final class OtherIds
    {
        /**
         * 0x48 is 72, and 2131623936 + 72 gives 2131624008.
         */
        public static int res_7f0e0048 = 2131624008;
        /**
         * 0xe2 is 226, giving 2131624162. That is 154 above the field before it, matching 226
         * minus 72, so the two values are not adjacent.
         */
        public static int res_7f0e00e2 = 2131624162;
    }
}
