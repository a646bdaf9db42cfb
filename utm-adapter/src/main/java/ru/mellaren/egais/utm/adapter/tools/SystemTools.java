/*
 * Builds a host identifier once and caches it. The identifier is the MAC address of the interface
 * bound to the local host address, or, when there is no such interface or hardware address, the
 * host part of the JVM runtime name. Lookup failures surface as unchecked exceptions.
 */
package ru.mellaren.egais.utm.adapter.tools;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SystemTools {

    private final static Logger log = LoggerFactory.getLogger(SystemTools.class);

    /**
     * Null means not yet computed; only the synchronized getId reads or writes it, so the
     * identifier is computed once.
     */
    private String systemId = null;

    public synchronized String getId() {
        if (Objects.isNull(systemId)) {
            try {
                InetAddress address = InetAddress.getLocalHost();
                NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);
                if (Objects.nonNull(networkInterface) && Objects.nonNull(networkInterface.getHardwareAddress())) {
                    systemId = convertMacToString(networkInterface.getHardwareAddress());
                    log.info("Get systemId from localhost InetAddress (mac address): {}", systemId);
                } else {
                    systemId = getComputerName();
                    log.info("Get systemId from java name (computer name): {}", systemId);
                }
            } catch (SocketException | UnknownHostException ex) {
                throw new RuntimeException("Can't get mac ", ex);
            }
        }
        return systemId;
    }

    //remove pid@
    private String getComputerName() {
        String jvmName = ManagementFactory.getRuntimeMXBean().getName();
        if (StringUtils.isEmpty(jvmName))
            throw new RuntimeException("Can't get jvm name");

        final String separator = "@";
        // A name like "1234@host" gives index 5 and returns "host". A missing "@" makes indexOf
        // return -1, so index becomes 0.
        int index = jvmName.indexOf(separator) + 1;
        if (index == 0)
            throw new RuntimeException("Can't get index of " + separator);
        
        return jvmName.substring(index);
    }

    private static String convertMacToString(byte[] mac) {
        String[] hexadecimal = new String[mac.length];
        for(int i = 0; i < mac.length; i++) {
            // Formats a byte of 10 as "0A" and a byte of -1 as "FF".
            hexadecimal[i] = String.format("%02X", mac[i]);
        }
        return String.join("-", hexadecimal);
    }
}
