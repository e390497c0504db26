package mc.chronantivpn.hu.checker;

import com.google.common.net.InetAddresses;

import java.net.InetAddress;

import mc.chronantivpn.hu.utils.PlatformUtils;

/**
 * Decides whether a typed word is an address. Only IPv4 and IPv6 literals count, so no DNS
 * look-up is ever made.
 */
public class IPChecker {
    private final PlatformUtils PlatformUtils;

    public IPChecker(final PlatformUtils PlatformUtils) {
        this.PlatformUtils = PlatformUtils;
    }

    /**
     * [0]: the word is no address literal. [1]: with checkLocal, it is a loopback, site-local or
     * wildcard address. Either flag set means the word is not taken as an address; with sendError
     * the sender is told so.
     */
    public boolean[] isUnresolved(final Object sender, final String address, final boolean sendError, final boolean checkLocal) {
        final boolean unresolved = !InetAddresses.isInetAddress(address);
        final InetAddress inetAddress = unresolved ? null : InetAddresses.forString(address);
        final boolean local = checkLocal && !unresolved
                && (inetAddress.isLoopbackAddress() || inetAddress.isSiteLocalAddress() || inetAddress.isAnyLocalAddress());
        if (sendError && (unresolved || local))
            PlatformUtils.sendError(sender, "&cError! &c" + address + " is not a usable address!");
        return new boolean[] {unresolved, local};
    }
}
