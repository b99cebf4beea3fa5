package bible.with.commentaries.whereasheigh;

import java.util.Locale;

/**
 * Enum singleton, so one shared mapper; callers use INSTANCE.
 */
public enum LanguageLocale {
    INSTANCE;

    /**
     * Maps a bare language code to a locale with a fixed default region, e.g. "pt" gives "pt_BR"
     * and "en" gives "en_US". Matching is exact and case-sensitive, so "EN" or "en_GB" falls to
     * the default branch. A null language throws NullPointerException from the string switch.
     */
    public Locale forLanguage(String language) {
        String langId;

        switch (language) {

            case "af":
                langId = "af_ZA"; //Afrikaans South Africa
                break;
            case "ak":
                langId = "ak_GH"; //Akan Ghana
                break;
            case "am":
                langId = "am_ET"; //Amharic Ethiopia
                break;
            case "ar":
                langId = "ar_AE"; //Arabic United Arab Emirates
                break;
            case "as":
                langId = "as_IN"; //Assamese India
                break;
            case "az":
                langId = "az_AZ"; //Azerbaijani Azerbaijan
                break;
            case "be":
                langId = "be_BY"; //Belarusian Belarus
                break;
            case "bg":
                langId = "bg_BG"; //Bulgarian Bulgaria
                break;
            case "bm":
                langId = "bm_ML"; //Bambara Mali
                break;
            case "bn":
                langId = "bn_BD"; //Bengali Bangladesh
                break;
            case "bo":
                langId = "bo_CN"; //Tibetan China
                break;
            case "br":
                langId = "br_FR"; //Breton France
                break;
            case "bs":
                langId = "bs_BA"; //Bosnian Bosnia and Herzegovina
                break;
            case "ca":
                langId = "ca_ES"; //Catalan Spain
                break;
            case "cs":
                langId = "cs_CZ"; //Czech Czech Republic
                break;
            case "cy":
                langId = "cy_GB"; //Welsh United Kingdom
                break;
            case "da":
                langId = "da_DK"; //Danish Denmark
                break;
            case "de":
                langId = "de_DE"; //German Germany
                break;
            case "dz":
                langId = "dz_BT"; //Dzongkha Bhutan
                break;
            case "ee":
                langId = "ee_GH"; //Ewe Ghana
                break;
            case "el":
                langId = "el_GR"; //Greek Greece
                break;
            case "en":
                langId = "en_US"; //English United States
                break;
            case "es":
                langId = "es_ES"; //Spanish Spain
                break;
            case "et":
                langId = "et_EE"; //Estonian Estonia
                break;
            case "eu":
                langId = "eu_ES"; //Basque Spain
                break;
            case "fa":
                langId = "fa_AF"; //Persian Afghanistan
                break;
            case "ff":
                langId = "ff_CM"; //Fulah Cameroon
                break;
            case "fi":
                langId = "fi_FI"; //Finnish Finland
                break;
            case "fo":
                langId = "fo_FO"; //Faroese Faroe Islands
                break;
            case "fr":
                langId = "fr_FR"; //French France
                break;
            case "fy":
                langId = "fy_NL"; //Western Frisian Netherlands
                break;
            case "ga":
                langId = "ga_IE"; //Irish Ireland
                break;
            case "gd":
                langId = "gd_GB"; //Scottish Gaelic United Kingdom
                break;
            case "gl":
                langId = "gl_ES"; //Galician Spain
                break;
            case "gu":
                langId = "gu_IN"; //Gujarati India
                break;
            case "gv":
                langId = "gv_IM"; //Manx Isle of Man
                break;
            case "ha":
                langId = "ha_NG"; //Hausa Nigeria
                break;
            case "hi":
                langId = "hi_IN"; //Hindi India
                break;
            case "hr":
                langId = "hr_HR"; //Croatian Croatia
                break;
            case "hu":
                langId = "hu_HU"; //Hungarian Hungary
                break;
            case "hy":
                langId = "hy_AM"; //Armenian Armenia
                break;
            case "id":
                langId = "id_ID"; //Indonesian Indonesia
                break;
            case "ig":
                langId = "ig_NG"; //Igbo Nigeria
                break;
            case "ii":
                langId = "ii_CN"; //Sichuan Yi China
                break;
            // "in" and "id" are both accepted so the same language resolves whether the old or the
            // new code is passed in.
            case "in":
                langId = "in_ID"; //Indonesian (legacy code) Indonesia
                break;
            case "is":
                langId = "is_IS"; //Icelandic Iceland
                break;
            case "it":
                langId = "it_IT"; //Italian Italy
                break;
            // Old Hebrew code; the newer "he" has no case and gets the default locale.
            case "iw":
                langId = "iw_IL"; //Hebrew (legacy code) Israel
                break;
            case "ja":
                langId = "ja_JP"; //Japanese Japan
                break;
            // Old Yiddish code; the region is the numeric code 001 rather than a two-letter
            // country.
            case "ji":
                langId = "ji_001"; //Yiddish (legacy code) World
                break;
            case "ka":
                langId = "ka_GE"; //Georgian Georgia
                break;
            case "ki":
                langId = "ki_KE"; //Kikuyu Kenya
                break;
            case "kk":
                langId = "kk_KZ"; //Kazakh Kazakhstan
                break;
            case "kl":
                langId = "kl_GL"; //Kalaallisut Greenland
                break;
            case "km":
                langId = "km_KH"; //Khmer Cambodia
                break;
            case "kn":
                langId = "kn_IN"; //Kannada India
                break;
            case "ko":
                langId = "ko_KR"; //Korean South Korea
                break;
            case "ks":
                langId = "ks_IN"; //Kashmiri India
                break;
            case "kw":
                langId = "kw_GB"; //Cornish United Kingdom
                break;
            case "ky":
                langId = "ky_KG"; //Kyrgyz Kyrgyzstan
                break;
            case "lb":
                langId = "lb_LU"; //Luxembourgish Luxembourg
                break;
            case "lg":
                langId = "lg_UG"; //Luganda Uganda
                break;
            case "ln":
                langId = "ln_AO"; //Lingala Angola
                break;
            case "lo":
                langId = "lo_LA"; //Lao Laos
                break;
            case "lt":
                langId = "lt_LT"; //Lithuanian Lithuania
                break;
            case "lu":
                langId = "lu_CD"; //Luba-Katanga Congo (DRC)
                break;
            case "lv":
                langId = "lv_LV"; //Latvian Latvia
                break;
            case "mg":
                langId = "mg_MG"; //Malagasy Madagascar
                break;
            case "mk":
                langId = "mk_MK"; //Macedonian Macedonia
                break;
            case "ml":
                langId = "ml_IN"; //Malayalam India
                break;
            case "mn":
                langId = "mn_MN"; //Mongolian Mongolia
                break;
            case "mr":
                langId = "mr_IN"; //Marathi India
                break;
            case "ms":
                langId = "ms_MY"; //Malay Malaysia
                break;
            case "mt":
                langId = "mt_MT"; //Maltese Malta
                break;
            case "my":
                langId = "my_MM"; //Burmese Myanmar (Burma)
                break;
            case "nb":
                langId = "nb_NO"; //Norwegian Bokmål Norway
                break;
            case "nd":
                langId = "nd_ZW"; //North Ndebele Zimbabwe
                break;
            case "ne":
                langId = "ne_NP"; //Nepali Nepal
                break;
            case "nl":
                langId = "nl_NL"; //Dutch Netherlands
                break;
            case "nn":
                langId = "nn_NO"; //Norwegian Nynorsk Norway
                break;
            case "om":
                langId = "om_ET"; //Oromo Ethiopia
                break;
            case "or":
                langId = "or_IN"; //Oriya India
                break;
            case "os":
                langId = "os_GE"; //Ossetic Georgia
                break;
            case "pa":
                langId = "pa_PK"; //Punjabi Pakistan
                break;
            case "pl":
                langId = "pl_PL"; //Polish Poland
                break;
            case "ps":
                langId = "ps_AF"; //Pashto Afghanistan
                break;
            case "pt":
                langId = "pt_BR"; //Portuguese Brazil
                break;
            case "qu":
                langId = "qu_BO"; //Quechua Bolivia
                break;
            case "rm":
                langId = "rm_CH"; //Romansh Switzerland
                break;
            case "rn":
                langId = "rn_BI"; //Kirundi Burundi
                break;
            case "ro":
                langId = "ro_RO"; //Romanian Romania
                break;
            case "ru":
                langId = "ru_RU"; //Russian Russia
                break;
            case "rw":
                langId = "rw_RW"; //Kinyarwanda Rwanda
                break;
            case "se":
                langId = "se_NO"; //Northern Sami Norway
                break;
            case "sg":
                langId = "sg_CF"; //Sango Central African Republic
                break;
            case "si":
                langId = "si_LK"; //Sinhala Sri Lanka
                break;
            case "sk":
                langId = "sk_SK"; //Slovak Slovakia
                break;
            case "sl":
                langId = "sl_SI"; //Slovenian Slovenia
                break;
            case "sn":
                langId = "sn_ZW"; //Shona Zimbabwe
                break;
            case "so":
                langId = "so_SO"; //Somali Somalia
                break;
            case "sq":
                langId = "sq_AL"; //Albanian Albania
                break;
            case "sr":
                langId = "sr_RS"; //Serbian Serbia
                break;
            case "sv":
                langId = "sv_SE"; //Swedish Sweden
                break;
            case "sw":
                langId = "sw_KE"; //Swahili Kenya
                break;
            case "ta":
                langId = "ta_IN"; //Tamil India
                break;
            case "te":
                langId = "te_IN"; //Telugu India
                break;
            case "th":
                langId = "th_TH"; //Thai Thailand
                break;
            case "ti":
                langId = "ti_ET"; //Tigrinya Ethiopia
                break;
            case "to":
                langId = "to_TO"; //Tongan Tonga
                break;
            case "tr":
                langId = "tr_TR"; //Turkish Turkey
                break;
            case "ug":
                langId = "ug_CN"; //Uyghur China
                break;
            case "uk":
                langId = "uk_UA"; //Ukrainian Ukraine
                break;
            case "ur":
                langId = "ur_PK"; //Urdu Pakistan
                break;
            case "uz":
                langId = "uz_AF"; //Uzbek Afghanistan
                break;
            case "vi":
                langId = "vi_VN"; //Vietnamese Vietnam
                break;
            case "yo":
                langId = "yo_NG"; //Yoruba Nigeria
                break;
            case "zh":
                langId = "zh_CN"; //Chinese China
                break;
            case "zu":
                langId = "zu_ZA"; //Zulu South Africa
                break;

            // Three-letter codes have no two-letter form, so they need their own cases. The
            // comments after them name the language and region for each entry.
            case "agq": langId = "agq_CM"; break; //AGQ Cameroon
            case "asa": langId = "asa_TZ"; break; //Asa Tanzania
            case "bas": langId = "bas_CM"; break; //Basaa Cameroon
            case "bem": langId = "bem_ZM"; break; //Bemba Zambia
            case "bez": langId = "bez_TZ"; break; //Bena Tanzania
            case "brx": langId = "brx_IN"; break; //Bodo India
            case "cgg": langId = "cgg_UG"; break; //Chiga Uganda
            case "chr": langId = "chr_US"; break; //Cherokee United States
            case "dav": langId = "dav_KE"; break; //Taita Kenya
            case "dje": langId = "dje_NE"; break; //Zarma Niger
            case "dsb": langId = "dsb_DE"; break; //Lower Sorbian Germany
            case "dua": langId = "dua_CM"; break; //Duala Cameroon
            case "dyo": langId = "dyo_SN"; break; //Jola-Fonyi Senegal
            case "ebu": langId = "ebu_KE"; break; //Embu Kenya
            case "ewo": langId = "ewo_CM"; break; //Ewondo Cameroon
            case "fil": langId = "fil_PH"; break; //Filipino Philippines
            case "fur": langId = "fur_IT"; break; //Friulian Italy
            case "gsw": langId = "gsw_CH"; break; //Swiss German Switzerland
            case "guz": langId = "guz_KE"; break; //Gusii Kenya
            case "haw": langId = "haw_US"; break; //Hawaiian United States
            case "hsb": langId = "hsb_DE"; break; //Upper Sorbian Germany
            case "jgo": langId = "jgo_CM"; break; //Ngomba Cameroon
            case "jmc": langId = "jmc_TZ"; break; //Machame Tanzania
            case "kab": langId = "kab_DZ"; break; //Kabyle Algeria
            case "kam": langId = "kam_KE"; break; //Kamba Kenya
            case "kde": langId = "kde_TZ"; break; //Makonde Tanzania
            case "kea": langId = "kea_CV"; break; //Kabuverdianu Cape Verde
            case "khq": langId = "khq_ML"; break; //Koyra Chiini Mali
            case "kkj": langId = "kkj_CM"; break; //Kako Cameroon
            case "kln": langId = "kln_KE"; break; //Kalenjin Kenya
            case "kok": langId = "kok_IN"; break; //Konkani India
            case "ksb": langId = "ksb_TZ"; break; //Shambala Tanzania
            case "ksf": langId = "ksf_CM"; break; //Bafia Cameroon
            case "ksh": langId = "ksh_DE"; break; //Colognian Germany
            case "lag": langId = "lag_TZ"; break; //Langi Tanzania
            case "lkt": langId = "lkt_US"; break; //Lakota United States
            case "luo": langId = "luo_KE"; break; //Luo Kenya
            case "luy": langId = "luy_KE"; break; //Luyia Kenya
            case "mas": langId = "mas_TZ"; break; //Masai Tanzania
            case "mer": langId = "mer_KE"; break; //Meru Kenya
            case "mfe": langId = "mfe_MU"; break; //Morisyen Mauritius
            case "mgh": langId = "mgh_MZ"; break; //Makhuwa-Meetto Mozambique
            case "mgo": langId = "mgo_CM"; break; //Metaʼ Cameroon
            case "mua": langId = "mua_CM"; break; //Mundang Cameroon
            case "naq": langId = "naq_NA"; break; //Nama Namibia
            case "nmg": langId = "nmg_CM"; break; //Kwasio Cameroon
            case "nnh": langId = "nnh_CM"; break; //Ngiemboon Cameroon
            case "nus": langId = "nus_SD"; break; //Nuer Sudan
            case "nyn": langId = "nyn_UG"; break; //Nyankole Uganda
            case "rof": langId = "rof_TZ"; break; //Rombo Tanzania
            case "rwk": langId = "rwk_TZ"; break; //Rwa Tanzania
            case "sah": langId = "sah_RU"; break; //Sakha Russia
            case "saq": langId = "saq_KE"; break; //Samburu Kenya
            case "sbp": langId = "sbp_TZ"; break; //Sangu Tanzania
            case "seh": langId = "seh_MZ"; break; //Sena Mozambique
            case "ses": langId = "ses_ML"; break; //Koyraboro Senni Mali
            case "shi": langId = "shi_MA"; break; //Tachelhit Morocco
            case "smn": langId = "smn_FI"; break; //Inari Sami Finland
            case "teo": langId = "teo_UG"; break; //Teso Uganda
            case "twq": langId = "twq_NE"; break; //Tasawaq Niger
            case "tzm": langId = "tzm_MA"; break; //Central Atlas Tamazight Morocco
            case "vai": langId = "vai_LR"; break; //Vai Liberia
            case "vun": langId = "vun_TZ"; break; //Vunjo Tanzania
            case "wae": langId = "wae_CH"; break; //Walser Switzerland
            case "xog": langId = "xog_UG"; break; //Soga Uganda
            case "yav": langId = "yav_CM"; break; //Yangben Cameroon
            case "zgh": langId = "zgh_MA"; break; //Standard Moroccan Tamazight Morocco

            // Unknown codes get the device or JVM default locale rather than null, so callers
            // never receive null.
            default:
                return Locale.getDefault();
        }


        // "xx_YY" splits into the language and the country, e.g. "af" and "ZA".
        return new Locale(langId.substring(0, langId.indexOf('_')), langId.substring(langId.indexOf('_') + 1));
    }
}
