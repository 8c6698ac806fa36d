/*
 * Translates between three forms of language identifier (display names, three-letter codes such as
 * "fra-FRA", and two-letter codes), picks a sample sentence per language, and reads fields from
 * voice property files. The file path runs through searchInstalledVoices, which lists voice
 * folders; getVoicelang reads a file's ISOCode field, normalizes it to lowercase underscore form
 * and passes it to getiso3lang; getVoiceEncoding reads the codepage field and turns it into a Java
 * charset name. voiceLangCode and voiceLangCodeIso2 are parallel tables keyed by the same names,
 * so a new language needs an entry in both. The methods share no mutable state; TAG is the only
 * field.
 */
package com.garmedor.voiceinfo;

import com.garmedor.config.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * @ingroup com.garmedor
 * @class VoiceInfo
 * Interface class with Garmedor voice information
 */

public class VoiceInfo {

	/**
	 * All members are static. The class maps between Garmedor language names, three-letter codes,
	 * two-letter codes and sample texts, and reads fields from voice property files. TAG marks
	 * this class's lines in Config.log.
	 */
	private static final String TAG = "acattsandroid-extended-voiceinfo";

	/**
	 * Convert Garmedor language name into code
	 * 
	 * @param lang
	 *            (String) Garmedor language name
	 * 
	 * @return (String) Return the three-letter language code (Returns
	 *         "eng-USA" if language is not correct)
	 * 
	 * @throws IOException
	 *             If an I/O exception occurs
	 * 
	 * @serial voiceLangCode
	 */
	public static String voiceLangCode(String lang) throws IOException {
		// Null input throws NullPointerException at the replace call; surrounding double quotes
		// are stripped first, so a quoted value such as "\"German\"" still matches.
		String guiLang;
		guiLang = (lang.replace("\"", ""));

		// Each comparison ignores case, so "german", "GERMAN" and "french" all match; every branch
		// returns at once, and the names are distinct, so branch order does not change any result.
		if (guiLang.equalsIgnoreCase("Arabic")) {
			return "ara-SAU";
		} else if (guiLang.equalsIgnoreCase("BelgianDutch")) {
			return "nld-BEL";
		} else if (guiLang.equalsIgnoreCase("Brazilian")) {
			return "por-BRA";
		} else if (guiLang.equalsIgnoreCase("British")) {
			return "eng-GBR";
		} else if (guiLang.equalsIgnoreCase("CanadianFrench")) {
			return "fra-CAN";
		} else if (guiLang.equalsIgnoreCase("Czech")) {
			return "ces-CZE";
		} else if (guiLang.equalsIgnoreCase("Danish")) {
			return "dan-DNK";
		} else if (guiLang.equalsIgnoreCase("Dutch")) {
			return "nld-NLD";
		} else if (guiLang.equalsIgnoreCase("Finland")) {
			// "Finland" and "FinlandSwedish" both yield "swe-FIN", so this mapping cannot be
			// reversed to recover the name.
			return "swe-FIN";
		} else if (guiLang.equalsIgnoreCase("Finnish")) {
			return "fin-FIN";
		} else if (guiLang.equalsIgnoreCase("french")) {
			return "fra-FRA";
		} else if (guiLang.equalsIgnoreCase("BelgianFrench")) {
			return "fra-BEL";
		} else if (guiLang.equalsIgnoreCase("German")) {
			return "deu-DEU";
		} else if (guiLang.equalsIgnoreCase("Greek")) {
			return "ell-GRC";
		} else if (guiLang.equalsIgnoreCase("IndianEnglish")) {
			return "eng-IND";
		} else if (guiLang.equalsIgnoreCase("Italian")) {
			return "ita-ITA";
		} else if (guiLang.equalsIgnoreCase("Norwegian")) {
			return "nob-NOR";
		} else if (guiLang.equalsIgnoreCase("Portuguese")) {
			return "por-PRT";
		} else if (guiLang.equalsIgnoreCase("Polish")) {
			return "pol-POL";
		} else if (guiLang.equalsIgnoreCase("Russian")) {
			return "rus-RUS";
		} else if (guiLang.equalsIgnoreCase("Spanish")) {
			return "spa-ESP";
		} else if (guiLang.equalsIgnoreCase("Swedish")) {
			return "swe-SWE";
		} else if (guiLang.equalsIgnoreCase("Turkish")) {
			return "tur-TUR";
		} else if (guiLang.equalsIgnoreCase("USEnglish")) {
			return "eng-USA";
		} else if (guiLang.equalsIgnoreCase("Catalan")) {
			return "cat-ESP";
		} else if (guiLang.equalsIgnoreCase("AustralianEnglish")) {
			return "eng-AUS";
		} else if (guiLang.equalsIgnoreCase("Japanese")) {
			return "jpn-JPN";
		} else if (guiLang.equalsIgnoreCase("MandarinChinese")) {
			return "zho-CHN";
		} else if (guiLang.equalsIgnoreCase("FinlandSwedish")) {
			// FinlandSwedish, GothenburgSwedish and Scanian share codes with other names here, as
			// does ScottishEnglish with British; several names map to one code.
			return "swe-FIN";
		} else if (guiLang.equalsIgnoreCase("GothenburgSwedish")) {
			return "swe-SWE";
		} else if (guiLang.equalsIgnoreCase("Scanian")) {
			return "swe-SWE";
		} else if (guiLang.equalsIgnoreCase("USSpanish")) {
			return "spa-MEX";
		} else if (guiLang.equalsIgnoreCase("Korean")) {
			return "kor-KOR";
		} else if (guiLang.equalsIgnoreCase("ScottishEnglish")) {
			return "eng-GBR";
		} else if (guiLang.equalsIgnoreCase("Faroese")) {
			return "fao-FRO";
		} else {
			// Any unmatched name, including an empty string, falls through to "eng-USA", so a
			// caller cannot tell an unknown name from "USEnglish".
			return "eng-USA"; // the default language
		}

	}

	/**
	 * Convert Garmedor language name into code
	 * 
	 * @param lang
	 *            (String) Garmedor language name
	 * 
	 * @return (String) Return a two connected values String value (Returns
	 *         "en-us" value if language is not correct)
	 * 
	 * @serial voiceLangCodeIso2
	 */
	public static String voiceLangCodeIso2(String lang) throws IOException {

		// Quotes are stripped and null input throws, as in voiceLangCode; the result is lowercase
		// with a hyphen, e.g. "BelgianFrench" gives "fr-be".
		String guiLang;
		guiLang = (lang.replace("\"", ""));

		// This table has the same keys in the same order as voiceLangCode; its results use a
		// hyphen, not the underscore form that getSampleText and getiso3lang match, so "fr-be"
		// must become "fr_be" before being passed to them.
		if (guiLang.equalsIgnoreCase("Arabic")) {
			return "ar-sa";
		} else if (guiLang.equalsIgnoreCase("BelgianDutch")) {
			return "nl-be";
		} else if (guiLang.equalsIgnoreCase("Brazilian")) {
			return "pt-br";
		} else if (guiLang.equalsIgnoreCase("British")) {
			return "en-gb";
		} else if (guiLang.equalsIgnoreCase("CanadianFrench")) {
			return "fr-ca";
		} else if (guiLang.equalsIgnoreCase("Czech")) {
			return "cs-cz";
		} else if (guiLang.equalsIgnoreCase("Danish")) {
			return "da-dk";
		} else if (guiLang.equalsIgnoreCase("Dutch")) {
			return "nl-nl";
		} else if (guiLang.equalsIgnoreCase("Finland")) {
			return "sv-fi";
		} else if (guiLang.equalsIgnoreCase("Finnish")) {
			return "fi-fi";
		} else if (guiLang.equalsIgnoreCase("french")) {
			return "fr-fr";
		} else if (guiLang.equalsIgnoreCase("BelgianFrench")) {
			return "fr-be";
		} else if (guiLang.equalsIgnoreCase("German")) {
			return "de-de";
		} else if (guiLang.equalsIgnoreCase("Greek")) {
			return "el-gr";
		} else if (guiLang.equalsIgnoreCase("IndianEnglish")) {
			return "en-in";
		} else if (guiLang.equalsIgnoreCase("Italian")) {
			return "it-it";
		} else if (guiLang.equalsIgnoreCase("Norwegian")) {
			return "nb-no";
		} else if (guiLang.equalsIgnoreCase("Portuguese")) {
			return "pt-pt";
		} else if (guiLang.equalsIgnoreCase("Polish")) {
			return "pl-pl";
		} else if (guiLang.equalsIgnoreCase("Russian")) {
			return "ru-ru";
		} else if (guiLang.equalsIgnoreCase("Spanish")) {
			return "es-es";
		} else if (guiLang.equalsIgnoreCase("Swedish")) {
			return "sv-se";
		} else if (guiLang.equalsIgnoreCase("Turkish")) {
			return "tr-tr";
		} else if (guiLang.equalsIgnoreCase("USEnglish")) {
			return "en-us";
		} else if (guiLang.equalsIgnoreCase("Catalan")) {
			return "ca-es";
		} else if (guiLang.equalsIgnoreCase("AustralianEnglish")) {
			return "en-au";
		} else if (guiLang.equalsIgnoreCase("Japanese")) {
			return "ja-jp";
		} else if (guiLang.equalsIgnoreCase("MandarinChinese")) {
			return "zh-cn";
		} else if (guiLang.equalsIgnoreCase("FinlandSwedish")) {
			return "sv-fi";
		} else if (guiLang.equalsIgnoreCase("GothenburgSwedish")) {
			return "sv-se";
		} else if (guiLang.equalsIgnoreCase("Scanian")) {
			return "sv-se";
		} else if (guiLang.equalsIgnoreCase("USSpanish")) {
			// USSpanish gives "es-us" here while voiceLangCode gives "spa-MEX"; getiso3lang maps
			// "es_us" back to "spa-MEX", keeping the pair consistent.
			return "es-us";
		} else if (guiLang.equalsIgnoreCase("Korean")) {
			return "ko-kr";
		} else if (guiLang.equalsIgnoreCase("ScottishEnglish")) {
			return "en-gb";
		} else if (guiLang.equalsIgnoreCase("Faroese")) {
			return "fo-fo";
		} else {
			// An unknown name defaults to "en-us", matching the "eng-USA" default of
			// voiceLangCode.
			return "en-us"; // the default language
		}
	}

	/**
	 * Returns a sample text for a language code
	 * 
	 * @param code
	 *            (String) language code (e.g. "fra-FRA" or "fr_fr")
	 * 
	 * @return (String) Return the sample text
	 * 
	 * @serial getSampleText
	 */
	public static String getSampleText(String code) {

		// Each branch lowercases with Locale.ENGLISH so matching does not depend on the device
		// locale, e.g. a Turkish default locale would otherwise lowercase "I" to a dotless i.
		// Either the three-letter hyphen form or the two-letter underscore form is accepted in any
		// case, so "FRA-FRA" and "fr_FR" both match; null throws NullPointerException.
		if (code.toLowerCase(Locale.ENGLISH).equals("ara-sau")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("ar_sa")) {
			return "\u0645\u064e\u0631\u062d\u0628\u064b\u0627 ! \u0623\u0646\u0627 \u0635\u0648\u062a \u0622\u0644\u064a \u0645\u0646 \u0634\u0631\u0643\u0629 \u0622\u0643\u0627\u0628\u0650\u0644\u0651\u064e\u0627. \u064a\u064f\u0645\u0643\u0646\u0646\u064a \u0642\u0631\u0627\u0621\u0629\u0652 \u0646\u0635\u0648\u0635\u0652 \u0645\u062e\u062a\u0644\u0641\u0629 \u0628\u0637\u0631\u064a\u0642\u0629\u064d \u0637\u0628\u064a\u0639\u064a\u0629.";

		} else if (code.toLowerCase(Locale.ENGLISH).equals("nld-bel")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("nl_be")) {
			return "Hallo, ik ben de spraaksynthese stem van Garmedor. Ik klink vlot en natuurlijk; en kan voor u elke tekst voorlezen in de context van uw applicatie.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("por-bra")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("pt_br")) {
			return "Olá! Sou a voz brasileira da síntese da fala da Garmedor. Eficiente, rápida e de qualidade muito elevada, porque não me experimentar com as suas próprias palavras.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("eng-gbr")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("en_gb")) {
			return "Hello, I am the British English speech-synthesis voice from Garmedor. Efficient, fast and of very high quality, why not try me out with your own words in the context of your application?";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("fra-can")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("fr_ca")) {
			return "Bonjour. Je suis la nouvelle voix de synthèse en français québecois du groupe Garmedor. Efficace, rapide et de très haute qualité. Je vous propose de m'essayer avec vos mots, dans le contexte de votre application. ";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("ces-cze")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("cs_cz")) {
			return "Ahoj! Jsem český hlas od Acapely. Tato syntéza řeči je rychlá, efektivní a má velkou kvalitu. Zkus si nechat přečíst tvuj vlastní text co se hodí tvé aplikaci.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("dan-dnk")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("da_dk")) {
			return "Hej! Jeg er den danske stemme fra Garmedor. Talesyntesen er hurtig, effektiv og af høj kvalitet. Prøv at få en af dine egne tekster, som passer til dit daglige brug, oplæst.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("nld-nld")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("nl_nl")) {
			return "Hallo, ik ben de nederlandse spraaksynthese stem van Garmedor. Ik klink vlot en natuurlijk; en kan voor u elke tekst voorlezen in de context van  uw applicatie.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("fin-fin")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("fi_fi")) {
			return "Hei! Olen Acapelan suomenkielinen ääni. Puhesyntetisaattorimme on nopea, tehokas ja korkealaatuinen. Kokeile haluamaasi, tuotteeseesi sopivaa tekstiä ääninäytteenä.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("fra-fra")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("fr_fr")) {
			return "Bonjour. Je suis la nouvelle voix de synthèse en français du groupe Garmedor. Efficace, rapide et de très haute qualité. Je vous propose de m'essayer avec vos mots, dans le contexte de votre application. ";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("fra-bel")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("fr_be")) {
			return "Bonjour. Je suis la nouvelle voix de synthèse en français belge du groupe Garmedor. Efficace, rapide et de très haute qualité. Je vous propose de m'essayer avec vos mots, dans le contexte de votre application. ";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("deu-deu")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("de_de")) {
			return "Hallo, Ich bin die hochqualitative und effiziente deutschsprachige Sprachsynthese von Garmedor. Testen Sie mich doch mit Ihren eigenen Worten in Ihrer eigenen Applikation.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("ell-grc")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("el_gr")) {
			return "Γειά! Είμαι ο Δημήτρης, η νέα ελληνική ανδρική φωνή της Garmedor. Αποτελεσματική, γρήγορη και πολύ υψηλής ποιότητας, δοκίμασέ με με τις δικές σου λέξεις και στο δικό σου περιεχόμενο.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("eng-ind")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("en_in")) {
			return "Hello, I'm the Indian English speech-synthesis voice from Garmedor. Efficient, fast and of very high quality, why not try me out with your own words in the context of your application?";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("ita-ita")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("it_it")) {
			return "Ciao! Sono la voce italiana della sintesi vocale di Garmedor.  Sono efficace, veloce e di altissima qualità. Mettimi alla prova con le tue parole!";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("nor-nor")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("no_no")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("nb_no")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("nob-nor")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("nn_no")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("nno-nor")) {
			return "Hei! Dette er den norske talesyntesen fra Garmedor. Det er et raskt og effektivt system med meget høy kvalitet. Prøv det med dine egne ord, i din egen applikasjon.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("por-prt")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("pt_pt")) {
			return "Olá! Sou a voz portuguesa da síntese da fala da Garmedor. Eficiente, rápida e de qualidade muito elevada, porque não me experimentar com as suas próprias palavras.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("pol-pol")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("pl_pl")) {
			return "Dzień dobry! Jestem żeńskim głosem syntetycznym z Acapeli mówiącym po polsku.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("rus-rus")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("ru_ru")) {
			return "Здравствуйте! Меня зовут Алена. Я русский голос, созданный компанией Garmedor. Высококачественно, эффективно и быстро. Убедитесь в этом сами на вашем собственном тексте.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("spa-esp")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("es_es")) {
			return "¡Hola! Soy la voz española de Garmedor. La síntesis de habla de Garmedor es muy eficaz, rápida y de muy alta calidad. Compruébalo con tus propias palabras, en el contexto de tu aplicación.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("spa-mex")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("es_us")) {
			return "¡Hola! Soy la voz de español norteamericano de Garmedor. La síntesis de habla de Garmedor es muy eficaz, rápida y de muy alta calidad. Compruébelo con sus propias palabras, en el contexto de su aplicación.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("tur-tur")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("tr_tr")) {
			return "Merhaba. Akapela konuşma sentezleme sisteminin sesiyim. Etkili, hızlı ve kaliteli olan sesimi, neden kendi cümlelerinle denemiyorsun?";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("eng-usa")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("en_us")) {
			return "Hi, I'm the American English speech-synthesis voice from Garmedor.  Efficient, fast and of very high quality, why not try me out with your own words !";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("cat-esp")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("ca_es")) {
			return "Hola! Sóc la veu catalana femenina de la síntesi vocal d’Garmedor Group. La síntesi vocal d’Garmedor, sona molt natural, és ràpida i de molta qualitat. Comprova-ho amb les teves pròpies paraules, al context de la teva aplicació.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("eng-aus")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("en_au")) {
			return "Hello, I am the Australian English synthetic voice from Garmedor. Efficient, fast and of very high quality. I can read whatever you want. I have good news for you: You can try me out.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("jpn-jpn")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("ja_jp")) {
			return "こんにちは、さくらです。アカペラグループの音声合成の新音声です。高性能、迅速、超高品質。あなたの利用方法に合わせて、お好きな文章を☆入力してください。";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("zho-chn")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("zh_cn")) {
			return "您好，我是Lulu，是由Acapela公司开发的新一代汉语普通话合成语音，是一种实效，快速，高品质的合成语音。您可以根据您的需要，输入一段文字来测试我的声音。";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("swe-fin")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("sv_fi")) {
			return "Hej, jag är Acapelas nya finlandsvenska röst. Talsyntesen är snabb, effektiv och har en mycket hög kvalitet. Pröva att få en egen text,passande för din applikation, uppläst.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("swe-swe")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("sv_se")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("gb_se")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("sc_se")) {
			return "Hej, jag är en av Acapelas röster. Talsyntesen är snabb, effektiv och har en mycket hög kvalitet. Pröva att få en egen text, passande för din applikation, uppläst.";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("kor-kor")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("ko_kr")) {
			return "효율적이고 빠른, 고품질의 제 목소리를 원하시는 문장으로 체험해 보세요!";
		} else if (code.toLowerCase(Locale.ENGLISH).equals("eng-sct")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("en_sc")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("en_sct")) {
			return "Hello, I am the Scottish English speech-synthesis voice from Garmedor. Efficient, fast and of very high quality, why not try me out with your own words, in the context of your application?";
		} else if (code.toLowerCase(Locale.ENGLISH).contentEquals("fo_fo")
				|| code.toLowerCase(Locale.ENGLISH).contentEquals("fao-fro")) {
			return "Hey, mannliga røddin í føroysku talusyntesuni frá Garmedor Group. Eitt gott og praktiskt amboð til samskifti hjá mongum. Her kanst tú royna meg við tínum egnu orðum.";
		} else {
			// Unmatched codes, e.g. "xx_xx" or a hyphenated two-letter code such as "sv-se", get
			// this language-neutral digit string rather than null.
			return "1 2 3 4 5 6";
		}
	}

	/**
	 * Maps a two-letter underscore code to the three-letter form by exact, case-sensitive
	 * comparison: "fr_fr" gives "fra-FRA", but "FR_FR" or "fr-fr" fall to "eng-USA", so callers
	 * must lowercase and use underscores first, as getVoicelang does. Every if returns, so order
	 * does not matter; null throws NullPointerException.
	 */
	public static String getiso3lang(String code) {
		if (code.contentEquals("fr_fr"))
			return "fra-FRA";
		if (code.contentEquals("en_us"))
			return "eng-USA";
		if (code.contentEquals("de_de"))
			return "deu-DEU";
		if (code.contentEquals("es_es"))
			return "spa-ESP";
		if (code.contentEquals("it_it"))
			return "ita-ITA";
		if (code.contentEquals("ar_sa"))
			return "ara-SAU";
		if (code.contentEquals("fr_ca"))
			return "fra-CAN";
		if (code.contentEquals("en_gb"))
			return "eng-GBR";
		if (code.contentEquals("da_dk"))
			return "dan-DNK";
		if (code.contentEquals("fr_be"))
			return "fra-BEL";
		if (code.contentEquals("nl_nl"))
			return "nld-NLD";
		if (code.contentEquals("sv_se"))
			return "swe-SWE";
		if (code.contentEquals("ca_es"))
			return "cat-ESP";
		if (code.contentEquals("cs_cz"))
			return "ces-CZE";
		if (code.contentEquals("el_gr"))
			return "ell-GRC";
		if (code.contentEquals("es_us"))
			return "spa-MEX";
		if (code.contentEquals("fi_fi"))
			return "fin-FIN";
		if (code.contentEquals("nl_be"))
			return "nld-BEL";
		// Three Norwegian spellings all resolve to "nob-NOR".
		if (code.contentEquals("no_no"))
			return "nob-NOR";
		if (code.contentEquals("nb_no"))
			return "nob-NOR";
		if (code.contentEquals("nn_no"))
			return "nob-NOR";
		if (code.contentEquals("pl_pl"))
			return "pol-POL";
		if (code.contentEquals("pt_br"))
			return "por-BRA";
		if (code.contentEquals("sv_fi"))
			return "swe-FIN";
		if (code.contentEquals("tr_tr"))
			return "tur-TUR";
		if (code.contentEquals("ru_ru"))
			return "rus-RUS";
		if (code.contentEquals("pt_pt"))
			return "por-PRT";

		if (code.contentEquals("ja_jp"))
			return "jpn-JPN";
		if (code.contentEquals("zh_cn"))
			return "zho-CHN";

		if (code.contentEquals("en_au"))
			return "eng-AUS";
		if (code.contentEquals("en_in"))
			return "eng-IND";
		if (code.contentEquals("gb_se"))
			return "swe-SWE";
		if (code.contentEquals("sc_se"))
			return "swe-SWE";

		if (code.contentEquals("ko_kr"))
			return "kor-KOR";
		// Both Scottish spellings give "eng-GBR", the same code as British.
		if (code.contentEquals("en_sc")|| code.contentEquals("en_sct"))
			return "eng-GBR";
		// The else binds only to this if, but since every earlier if returns, it acts as the
		// default for all unmatched codes, including the empty string.
		if (code.contentEquals("fo_fo"))
			return "fao-FRO";
		else
			return "eng-USA"; // the default language

	}

	/**
	 * Lists the voice directories found in the input directory.
	 * 
	 * @param fileDirectory
	 *            directory to search
	 * @return (String[]) names of the subdirectories, or null if the directory
	 *         doesn't exist or can't be listed
	 * 
	 * @serial searchInstalledVoices
	 */
	public static String[] searchInstalledVoices(File fileDirectory) {
		// A missing directory is logged and gives null, so callers must check for null before
		// using the result.
		if (!fileDirectory.exists()) {
			Config.log(TAG, fileDirectory.getPath() + " doesn't exist");
			return null;
		}

		String voices[] = null;
		ArrayList<String> listVoice = null;

		// File.list returns null when the path is not a directory or cannot be read, which is the
		// second null return below.
		voices = fileDirectory.list();
		if (voices != null) {
			// An existing directory with no subdirectories gives an empty array, not null.
			listVoice = new ArrayList<String>();

			for (int i = 0; i < voices.length; i++) {
				// Only subdirectories are kept; plain files in the folder are skipped. Order
				// follows File.list, which does not guarantee any ordering.
				if (new File(fileDirectory, voices[i]).isDirectory()) {
					// getName returns the same entry name as voices[i], so the list holds bare
					// folder names, not paths.
					File file = new File(fileDirectory, voices[i]);
					listVoice.add(file.getName());
				}
			}
			return listVoice.toArray(new String[listVoice.size()]);
		} else {
			return null;
		}
	}

	/**
	 * get voices language code
	 * 
	 * @param fileProp
	 *            Voice prop file path
	 * 
	 * @serial getVoicelang
	 */
	public static String getVoicelang(String fileProp) {
		// Scans the file line by line and uses the first line containing "ISOCode" with at least
		// three whitespace-separated tokens, taking the third as the value. Example: ISOCode =
		// "fr-FR" splits into [ISOCode, =, "fr-FR"]; quotes are stripped, "-" becomes "_" and the
		// result is lowercased to "fr_fr", which getiso3lang turns into "fra-FRA".
		File fileVoice = new File(fileProp);
		try {
			// InputStreamReader without a charset decodes with the platform default encoding.
			BufferedReader bufreader = new BufferedReader(new InputStreamReader(
					new FileInputStream(fileVoice.getAbsolutePath())));
			String tmpString;

			while ((tmpString = bufreader.readLine()) != null) {
				// contains is a case-sensitive substring test, so "isocode" is not found, while
				// any line merely mentioning ISOCode is.
				if (tmpString.contains("ISOCode")) {
					// A line with leading whitespace splits to a leading empty token, e.g. "
					// ISOCode = x" gives ["", "ISOCode", "=", "x"], so fileArg[2] would be "="
					// rather than the value.
					String[] fileArg = tmpString.split("\\s+");
					// Lines with fewer than three tokens are skipped and the search goes on to
					// later lines.
					if (fileArg.length >= 3) {
						// An unrecognized code comes back as "eng-USA" from getiso3lang, not as an
						// empty string.
						String voiceLang = getiso3lang(fileArg[2]
								.replace("\"", "").replace("-", "_")
								.toLowerCase(Locale.ENGLISH));
						// The reader is closed before the early return so the file handle is
						// released.
						bufreader.close();
						return voiceLang;
					}
				}
			}
			bufreader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The empty string means no usable ISOCode line was found or the file could not be read.
		return "";
	}

	/**
	 * get voices encoding
	 * 
	 * @param fileProp
	 *            Voice prop file path
	 * 
	 * @serial getVoiceEncoding
	 */
	public static String getVoiceEncoding(String fileProp) {
		// Reads the same kind of property file as getVoicelang and uses the first line containing
		// "codepage" with at least three tokens; leading whitespace shifts the tokens in the same
		// way.
		File fileVoice = new File(fileProp);
		try {
			BufferedReader bufreader = new BufferedReader(new InputStreamReader(
					new FileInputStream(fileVoice.getAbsolutePath())));
			String tmpString;

			while ((tmpString = bufreader.readLine()) != null) {
				if (tmpString.contains("codepage")) {
					String[] fileArg = tmpString.split("\\s+");
					if (fileArg.length >= 3) {
						// After quotes are stripped, any value containing "utf" in any case
						// becomes "UTF8", and anything else gets "Cp" prepended, e.g. "1252" gives
						// "Cp1252", a charset name Java accepts.
						String encoding = fileArg[2].replace("\"", "");
						if (encoding.toLowerCase(Locale.ENGLISH).contains("utf"))
							encoding = "UTF8";
						else
							encoding = "Cp" + encoding;

						bufreader.close();
						return encoding;
					}
				}
			}
			bufreader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returns an empty string when no codepage line with three tokens exists or the file
		// cannot be read, so callers must check for it before using the value as a charset name.
		return "";
	}

}
