/*
 * Tests two repositories loaded from the same vbContentTranslation rows: ContentTranslationRepo,
 * keyed by originating provider, operator and terminating provider, and
 * ContentTranslationRepository, which also takes the country. Setup writes rules through rule()
 * and fully reloads both. The tests check rule order, how stage, status and originating provider
 * -1 decide what is found, how translation lists and templates are parsed, and how incremental
 * loads rekey rules that were updated, moved or deleted.
 */
package contentTranslation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.Db;

/** Content translation. IDs 15000-15099: providers 1500x, rules 1501x-1503x, countries 1504x, operators 1505x. */
class ContentTranslationTest {

    /**
     * Writes a rule with "replace into"; every rule gets country 15040 and the same two templates.
     * terList is the comma-separated list of terminating providers for stage 1 rules.
     */
    static void rule(long id, long org, long operator, int type, int stage, String terList, String list, boolean status, long time) throws Exception {
        Db.exec("replace into vbContentTranslation (vctID, vctOrgProviderID, vctTerProviderIDList, vctCountryID, vctSMSCountryID,"
                + " vctTranslationList, vctStatus, vctTranslationStage, vctType, vctTemplateList, vctLastModificationTime)"
                + " values (?,?,?,?,?,?,?,?,?,?,?)", id, org, terList, 15040, operator, list, status, stage, type,
                "[\"Your code is {{1234}} now\", \"no placeholder\"]", time);
    }

    /**
     * Maps rules to their IDs but keeps null, so the assertions can tell no result from an empty
     * one.
     */
    static List<Long> ids(List<ContentTranslationDTO> rules) {
        return rules == null ? null : rules.stream().map(r -> r.translationID).collect(Collectors.toList());
    }

    /**
     * Lookup in ContentTranslationRepo by originating provider, operator and terminating provider,
     * where -1 means none.
     */
    static List<Long> repo(long org, long operator, long ter) {
        return ids(ContentTranslationRepo.getInstance().getTranslationByOrgCountryOperatorID(org, operator, ter));
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        rule(15011, 15001, 15050, ContentTranslationDTO.TEXT_REMOVE, 0, null, null, true, 0);
        rule(15012, 15001, 15050, ContentTranslationDTO.TEXT_FIXED, 0, null, "[\"fixed one\",\"fixed two\"]", true, 0);
        rule(15013, 15001, 15050, ContentTranslationDTO.TEXT_REPLACE, 0, null, "[\" Hello -> Hi\",\"BYE->Later\"]", true, 0);
        rule(15014, 15001, 15051, ContentTranslationDTO.TEXT_REPLACE, 1, "15101,15102", "[\"a->b\"]", true, 0);
        // Originating provider -1: the rule serves any provider, here looked up through 15002.
        rule(15015, -1, 15052, ContentTranslationDTO.TEXT_FIXED, 0, null, "[\"for all\"]", true, 0);
        // status false, a disabled rule.
        rule(15016, 15001, 15053, ContentTranslationDTO.TEXT_REMOVE, 0, null, null, false, 0);
        // A -1 rule on the same operator as 15011 to 15013; provider 15001's lookup still returns
        // only those three.
        rule(15017, -1, 15050, ContentTranslationDTO.TEXT_FIXED, 0, null, "[\"generic\"]", true, 0);
        // Stage 1 rule for providers 15105 and 15106; the update test rewrites its list to 15107
        // and later deletes it.
        rule(15018, 15004, 15054, ContentTranslationDTO.TEXT_REMOVE, 1, "15105,15106", null, true, 0);
        // The update test moves 15022 to operator 15061 and deletes 15021.
        rule(15021, 15003, 15060, ContentTranslationDTO.TEXT_REMOVE, 0, null, null, true, 0);
        rule(15022, 15003, 15060, ContentTranslationDTO.TEXT_FIXED, 0, null, "[\"x\"]", true, 0);
        // The move test gives 15023 a new originating provider and turns 15024 into a stage 1
        // rule.
        rule(15023, 15005, 15055, ContentTranslationDTO.TEXT_REMOVE, 0, null, null, true, 0);
        rule(15024, 15005, 15056, ContentTranslationDTO.TEXT_REMOVE, 0, null, null, true, 0);
        ContentTranslationRepo.getInstance().reload(true);
        ContentTranslationRepository.getInstance().reload(true);
    }

    @Test
    void rulesComeInRemoveFixedReplaceOrder() {
        // Expected in REMOVE, FIXED, REPLACE order.
        assertEquals(List.of(15011L, 15012L, 15013L), repo(15001, 15050, -1));
        assertEquals(List.of(15011L, 15012L, 15013L),
                ids(ContentTranslationRepository.getInstance().getTranslationByOrgCountryOperatorID(15001, 15040, 15050, -1)));
        assertTrue(ContentTranslationRepo.getInstance().isTranslationExistForProvider(15001));
        // Provider 15002 has no rule of its own; the -1 rules alone make this true.
        assertTrue(ContentTranslationRepo.getInstance().isTranslationExistForProvider(15002), "the rules of -1 serve every provider");
    }

    @Test
    void stagesProvidersAndStatusDecideWhichRulesApply() {
        assertEquals(List.of(15014L), repo(15001, 15051, 15101));
        assertEquals(List.of(15014L), repo(15001, 15051, 15102));
        // A stage 1 rule is keyed only under its terminating providers, never under -1.
        assertNull(repo(15001, 15051, -1), "a post-routing rule waits for its terminating provider");
        assertNull(repo(15001, 15050, 15101), "a pre-routing rule is found only under -1");
        assertEquals(List.of(15015L), repo(15002, 15052, -1));
        assertNull(repo(15001, 15053, -1), "a disabled rule is left out");
    }

    @Test
    void listsAndTemplatesAreParsed() {
        ContentTranslationRepo repository = ContentTranslationRepo.getInstance();
        List<ContentTranslationDTO> rules = repository.getTranslationByOrgCountryOperatorID(15001, 15050, -1);
        // " Hello -> Hi" is trimmed and its key lower-cased to "hello" while the value stays "Hi";
        // "BYE->Later" gives "bye" to "Later".
        assertEquals(Map.of("hello", "Hi", "bye", "Later"), rules.get(2).translationMap);
        assertEquals(List.of("fixed one", "fixed two"), rules.get(1).textList);
        // Every rule was written with the same two templates, yet only REMOVE rule 15011 holds a
        // pattern, and only the template with a {{...}} placeholder becomes one.
        assertTrue(rules.get(2).templateList.isEmpty());
        List<Pattern> templates = rules.get(0).templateList;
        assertEquals(1, templates.size());
        // The pattern matches a whole text that contains the template, and the placeholder's group
        // captures the digits that stand in its place, here 9876.
        Matcher matcher = templates.get(0).matcher("Hi! Your code is 9876 now.");
        assertTrue(matcher.matches());
        assertEquals("9876", matcher.group(1));
        // Text that is not JSON gives an empty list instead of an exception.
        assertTrue(repository.processTemplates("not json").isEmpty());
    }

    @Test
    void updatedRuleIsRekeyedAndDeletionMarkerRemovesItsKeys() throws Exception {
        long time = Db.later();
        rule(15022, 15003, 15061, ContentTranslationDTO.TEXT_FIXED, 0, null, "[\"x\"]", true, time);
        // Replaces the provider list 15105,15106 with 15107, so the rule must be found under
        // 15107.
        rule(15018, 15004, 15054, ContentTranslationDTO.TEXT_REMOVE, 1, "15107", null, true, time);
        Db.delete("vbContentTranslation", "vctID", "vctLastModificationTime", 15021, time);
        Db.incremental(ContentTranslationRepo.getInstance(), time);
        Db.incremental(ContentTranslationRepository.getInstance(), time);
        assertNull(repo(15003, 15060, -1));
        assertEquals(List.of(15022L), repo(15003, 15061, -1));
        ContentTranslationRepository repository = ContentTranslationRepository.getInstance();
        assertNull(repository.getTranslationByOrgCountryOperatorID(15003, 15040, 15060, -1));
        assertEquals(List.of(15022L), ids(repository.getTranslationByOrgCountryOperatorID(15003, 15040, 15061, -1)));
        // The provider list text "15107" is parsed into a single Long.
        assertEquals(List.of(15107L), ContentTranslationRepo.getInstance().getTranslationByOrgCountryOperatorID(15004, 15054, 15107).get(0).terProviderIDList);

        // Deleting the updated rule must also remove the keys made for its new provider 15107.
        Db.delete("vbContentTranslation", "vctID", "vctLastModificationTime", 15018, time);
        Db.incremental(ContentTranslationRepo.getInstance(), time);
        Db.incremental(ContentTranslationRepository.getInstance(), time);
        assertNull(repo(15004, 15054, 15107), "the keys of the updated provider list leave with the rule");
        assertNull(repository.getTranslationByOrgCountryOperatorID(15004, 15040, 15054, 15107));
    }

    @Test
    void ruleMovedToAnotherOrgOrStageIsKeyedForIt() throws Exception {
        long time = Db.later();
        // Originating provider changes from 15005 to 15006 while stage and operator stay the same.
        rule(15023, 15006, 15055, ContentTranslationDTO.TEXT_REMOVE, 0, null, null, true, time);
        // Stage 0 becomes stage 1 for provider 15108, so the rule must leave the -1 key.
        rule(15024, 15005, 15056, ContentTranslationDTO.TEXT_REMOVE, 1, "15108", null, true, time);
        Db.incremental(ContentTranslationRepo.getInstance(), time);
        Db.incremental(ContentTranslationRepository.getInstance(), time);
        ContentTranslationRepository repository = ContentTranslationRepository.getInstance();
        assertNull(repo(15005, 15055, -1));
        assertEquals(List.of(15023L), repo(15006, 15055, -1));
        assertEquals(List.of(15023L), ids(repository.getTranslationByOrgCountryOperatorID(15006, 15040, 15055, -1)));
        assertNull(repo(15005, 15056, -1));
        assertEquals(List.of(15024L), repo(15005, 15056, 15108));
        assertNull(repository.getTranslationByOrgCountryOperatorID(15005, 15040, 15056, -1));
        assertEquals(List.of(15024L), ids(repository.getTranslationByOrgCountryOperatorID(15005, 15040, 15056, 15108)));
    }
}
