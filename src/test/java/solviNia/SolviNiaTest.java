/*
 * Checks two sender ID translation caches loaded from the same vbSolviNia rows. SolviNiaRepo finds
 * a rule by originating provider and operator and uses provider -1's rule when the provider has no
 * enabled one. It parses each "from->to" list into a map. SolviNiaRepository keys each provider's
 * rules by "countryID;operatorID". rows() loads both once, and the last test reloads both
 * incrementally from one stamp.
 */
package solviNia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.Db;

/** Sender ID translation. IDs 16000-16099: providers 1600x, rules 1601x, country 16040, operators 1605x. */
class SolviNiaTest {

    /**
     * Every rule has country 16040, and the operator goes to vstSMSCountryID. terList is the
     * terminating provider list as text, and null for most rules.
     */
    static void rule(long id, long org, long operator, String list, boolean status, int stage, String terList, long time) throws Exception {
        Db.exec("replace into vbSolviNia (vstID, vstOrgProviderID, vstTerProviderIDList, vstCountryID, vstSMSCountryID, vstTranslationList,"
                + " vstStatus, vstTranslationStage, vstLastModificationTime) values (?,?,?,?,?,?,?,?,?)",
                id, org, terList, 16040, operator, list, status, stage, time);
    }

    static Long ruleID(long org, long operator) {
        SolviNiaDTO dto = SolviNiaRepo.getInstance().getTranslationByOrgCountryOperatorID(org, operator);
        return dto == null ? null : dto.translationID;
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        // Spaces around the arrow and after the comma are trimmed, which gives the map {A=B, C=D}.
        rule(16011, 16001, 16050, "A->B, C -> D", true, 0, null, 0);
        rule(16012, -1, 16050, "X->Y", true, 0, null, 0);
        rule(16013, 16002, 16050, "E->F", false, 0, null, 0);
        // The expected list [16101, 16102] shows the entry "x" is dropped.
        rule(16014, 16001, 16051, "G->H", true, 1, "16101,x,16102", 0);
        rule(16015, 16003, 16055, "I->J", true, 0, null, 0);
        rule(16016, 16004, 16057, "L->M", true, 1, "16103", 0);
        rule(16017, 16005, 16058, "P, N->O", true, 0, null, 0);
        SolviNiaRepo.getInstance().reload(true);
        SolviNiaRepository.getInstance().reload(true);
    }

    @Test
    void providersOwnEnabledRuleElseThatOfMinusOne() {
        SolviNiaDTO own = SolviNiaRepo.getInstance().getTranslationByOrgCountryOperatorID(16001, 16050);
        assertEquals(Map.of("A", "B", "C", "D"), own.translationMap);
        // Provider 16002's only rule is disabled and 16009 has none, so both get rule 16012.
        // Operator 16059 has no rule even under -1 and gives null.
        assertEquals(16012L, ruleID(16002, 16050), "a disabled rule falls through to -1");
        assertEquals(16012L, ruleID(16009, 16050));
        assertNull(ruleID(16001, 16059));
        assertTrue(SolviNiaRepo.getInstance().isTranslationExistForProvider(16001));
        assertEquals(List.of(16101L, 16102L), SolviNiaRepo.getInstance().getTranslationByOrgCountryOperatorID(16001, 16051).terProviderIDList);
        assertEquals(Map.of("N", "O"), SolviNiaRepo.getInstance().getTranslationByOrgCountryOperatorID(16005, 16058).translationMap,
                "an entry without an arrow is skipped");
    }

    @Test
    void repositoryKeysTheSameRowsByCountryAndOperator() {
        // Disabled rule 16013 is still kept here, although the lookup in SolviNiaRepo passes over
        // it.
        SolviNiaDTO dto = SolviNiaRepository.getInstance().translationMapByOrg.get(16002L).get("16040;16050");
        assertEquals(16013, dto.translationID);
        assertEquals(Map.of("E", "F"), dto.translationMap);
    }

    @Test
    void changedRuleIsRekeyedAndDeletionMarkerRemovesIt() throws Exception {
        long time = Db.later();
        // Rule 16015 moves from operator 16055 to 16056 and gets a new list, so the reloads must
        // remove its old key as well as add the new one.
        rule(16015, 16003, 16056, "I->K", true, 0, null, time);
        Db.delete("vbSolviNia", "vstID", "vstLastModificationTime", 16016, time);
        Db.incremental(SolviNiaRepo.getInstance(), time);
        Db.incremental(SolviNiaRepository.getInstance(), time);
        assertNull(ruleID(16003, 16055));
        assertEquals(Map.of("I", "K"), SolviNiaRepo.getInstance().getTranslationByOrgCountryOperatorID(16003, 16056).translationMap);
        assertNull(ruleID(16004, 16057));
        Map<String, SolviNiaDTO> byCountryAndOperator = SolviNiaRepository.getInstance().translationMapByOrg.get(16003L);
        assertEquals(List.of("16040;16056"), List.copyOf(byCountryAndOperator.keySet()));
        // Once provider 16004's only rule is deleted, its map is left empty rather than removed.
        assertTrue(SolviNiaRepository.getInstance().translationMapByOrg.get(16004L).isEmpty());
    }
}
