/*
 * Checks that getValidUuid turns a 32-character version 4 id into its dashed form. It answers
 * CacheConf.UNKNOWN for a wrong version, an already dashed id or a non-hex character.
 */
package mc.chronantivpn.hu.fetcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import mc.chronantivpn.hu.createconf.CacheConf;
import mc.chronantivpn.hu.utils.PlatformUtils;

import org.junit.jupiter.api.Test;

class UuidFetcherTest {
    @Test
    void onlineIdsAreDashedAndMustBeVersion4() {
        CacheConf.load(key -> key);
        UuidFetcher fetcher = new UuidFetcher(new PlatformUtils(null), false);
        String v4 = UUID.randomUUID().toString();
        assertEquals(v4, fetcher.getValidUuid(v4.replace("-", ""), 32, 4, true));
        // A name-based UUID is version 3, so it fails the version 4 check.
        String v3 = UUID.nameUUIDFromBytes(new byte[0]).toString().replace("-", "");
        assertEquals(CacheConf.UNKNOWN, fetcher.getValidUuid(v3, 32, 4, true));
        assertEquals(CacheConf.UNKNOWN, fetcher.getValidUuid(v4, 32, 4, true));
        assertEquals(CacheConf.UNKNOWN, fetcher.getValidUuid("zz" + v4.replace("-", "").substring(2), 32, 4, true));
    }
}
