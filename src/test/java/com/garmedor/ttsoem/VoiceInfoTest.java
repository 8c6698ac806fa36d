/*
 * Checks how voice folders are found and how .inf files and language names map to codes. VoiceList
 * keeps a voice only when its .inf has both "lang = " and "speaker = " lines written with spaces
 * around '=', and it skips hidden folders. VoiceInfo turns language names into three- and
 * two-letter codes, reads ISOCode and codepage from an .inf, and lists installed voice folders.
 * All files are written into a JUnit temporary folder that is removed after each test.
 */
package com.garmedor.ttsoem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garmedor.voiceinfo.VoiceInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Job 18 and the voice files the engine rests on: VoiceList's .inf parsing and VoiceInfo. */
@RunWith(RobolectricTestRunner.class)
public class VoiceInfoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Missing parent folders are created, so a path like "v/v.inf" also makes its voice folder.
     */
    private File write(String path, String text) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    public void voiceListNeedsLangAndSpeakerAndSkipsHiddenFiles() throws Exception {
        write("peter/peter.inf", "lang = \"British\"\nspeaker = \"peter_hq\"\n");
        write("rhona/rhona.inf", "lang = \"ScottishEnglish\"\nspeaker = \"Rhona\"\n");
        write("half/half.inf", "lang = \"French\"\nspeaker=\"nospace\"\n");
        write(".hidden/h.inf", "lang = \"French\"\nspeaker = \"ghost\"\n");
        VoiceList list = new VoiceList();
        list.searchVoices(folder.getRoot());
        // The order of found voices follows the file listing, so it is sorted into natural order
        // before comparing.
        list.available.sort(null);
        // "British" and "ScottishEnglish" both map to eng-GBR. The speaker "peter_hq" becomes
        // "Peterhq", with the underscore dropped and the first letter capitalised. "speaker="
        // written without spaces is not recognised, so that folder is left out, and the hidden
        // folder is skipped.
        assertEquals(List.of("eng-GBR-Peterhq", "eng-GBR-Rhona"), list.available);

        VoiceList missing = new VoiceList();
        // A folder that does not exist gives an empty list, not an exception.
        missing.searchVoices(new File(folder.getRoot(), "none"));
        assertEquals(List.of(), missing.available);
    }

    @Test
    public void languageNamesAndCodesMap() throws Exception {
        // Surrounding quotes and letter case are ignored, and an unknown name falls back to
        // eng-USA.
        assertEquals("fra-CAN", VoiceInfo.voiceLangCode("\"canadianfrench\""));
        assertEquals("eng-USA", VoiceInfo.voiceLangCode("Klingon"));
        assertEquals("pt-br", VoiceInfo.voiceLangCodeIso2("Brazilian"));
        // the two-letter code names the same language and country as the three-letter one
        assertEquals("sv-se", VoiceInfo.voiceLangCodeIso2("GothenburgSwedish"));
        // Regional names such as "GothenburgSwedish" and "Scanian" both reduce to the plain
        // country code.
        assertEquals("sv-se", VoiceInfo.voiceLangCodeIso2("Scanian"));
        assertEquals("en-gb", VoiceInfo.voiceLangCodeIso2("ScottishEnglish"));
        assertEquals("fr-be", VoiceInfo.voiceLangCodeIso2("BelgianFrench"));
        // "nn_no" maps to "nob-NOR", while "fr-FR" gives the same eng-USA fallback as an unknown
        // name.
        assertEquals("nob-NOR", VoiceInfo.getiso3lang("nn_no"));
        assertEquals("eng-USA", VoiceInfo.getiso3lang("fr-FR"));
        // Separator and letter case do not change which sample text is chosen.
        assertEquals(VoiceInfo.getSampleText("ita-ita"), VoiceInfo.getSampleText("IT_IT"));
    }

    @Test
    public void propertyFileGivesIsoCodeAndCodepage() throws Exception {
        String prop = write("v/v.inf", "lang = \"German\"\nISOCode = \"de-DE\"\ncodepage = \"1252\"\n").getPath();
        // ISOCode "de-DE" gives "deu-DEU", and codepage "1252" becomes the Java charset name
        // "Cp1252".
        assertEquals("deu-DEU", VoiceInfo.getVoicelang(prop));
        assertEquals("Cp1252", VoiceInfo.getVoiceEncoding(prop));
        String utf = write("u/u.inf", "ISOCode\ncodepage = \"utf-8\"\n").getPath();
        // An ISOCode line without '=' gives an empty code, as does a missing file. A "utf-8"
        // codepage gives "UTF8".
        assertEquals("", VoiceInfo.getVoicelang(utf));
        assertEquals("UTF8", VoiceInfo.getVoiceEncoding(utf));
        assertEquals("", VoiceInfo.getVoicelang(new File(folder.getRoot(), "absent.inf").getPath()));

        write("voices/anna/anna.inf", "");
        write("voices/readme.txt", "");
        // Only subfolders count as installed voices, so readme.txt is not listed. A missing folder
        // gives null rather than an empty array.
        assertArrayEquals(new String[] {"anna"}, VoiceInfo.searchInstalledVoices(new File(folder.getRoot(), "voices")));
        assertNull(VoiceInfo.searchInstalledVoices(new File(folder.getRoot(), "absent")));
    }
}
