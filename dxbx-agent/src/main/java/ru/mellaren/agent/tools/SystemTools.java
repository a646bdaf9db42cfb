/*
 * Supplies a workstation identifier that is computed on the first call and cached in a field, with
 * the getter synchronized so concurrent first calls compute it only once. It prefers the hardware
 * (MAC) address of the network interface bound to the local host address, written as
 * dash-separated uppercase hex pairs. When no such interface or hardware address is found, it
 * falls back to the text after "@" in the JVM runtime name. Lookup failures surface as unchecked
 * exceptions.
 */
package ru.mellaren.agent.tools;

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

/**
 * Утилитный класс для получения имени машины
 */
@Component
public class SystemTools {

    private static final Logger log = LoggerFactory.getLogger(SystemTools.class);

    /**
     * Уникальный id устройства
     */
    private String systemId = null;

    /**
     * Получить id рабочей станции
     */
    public synchronized String getId() {
        // A null field means not yet computed; once set, later calls return the cached value
        // without any network lookup.
        if (Objects.isNull(systemId)) {
            try {
                final InetAddress address = InetAddress.getLocalHost();
                final NetworkInterface networkInterface = NetworkInterface.getByInetAddress(address);

                // The interface lookup or its hardware address can be null, and either case falls
                // back to the JVM name instead of failing.
                if (Objects.nonNull(networkInterface) && Objects.nonNull(networkInterface.getHardwareAddress())) {
                    systemId = convertMacToString(networkInterface.getHardwareAddress());
                    log.info("Get systemId from localhost InetAddress (mac address): {}", systemId);
                } else {
                    systemId = getComputerName();
                    log.info("Get systemId from java name (computer name): {}", systemId);
                }
            } catch (SocketException | UnknownHostException ex) {
                // The field stays null on failure, so the next call retries the whole lookup.
                throw new RuntimeException("Can't get mac ", ex);
            }
        }
        return systemId;
    }

    /**
     * Взять трухи от JVM
     */

    private String getComputerName() {
        String jvmName = ManagementFactory.getRuntimeMXBean().getName();

        if (StringUtils.isEmpty(jvmName)) {
            throw new RuntimeException("Can't get jvm name");
        }

        // indexOf returns -1 when there is no "@", and adding 1 turns that into 0, which the check
        // below catches; for "1234@host" the index is 5 and the result is "host".
        int index = jvmName.indexOf("@") + 1;

        if (index == 0) {
            throw new RuntimeException("Can't get index of @");
        }
        return jvmName.substring(index);
    }

    private static String convertMacToString(byte[] mac) {
        String[] hexadecimal = new String[mac.length];

        for (int i = 0; i < mac.length; i++) {
            // Formatting a negative byte with %02X adds 256 to it first, so -1 gives "FF"; the
            // bytes {0x00, 0x1A, -1} join to "00-1A-FF".
            hexadecimal[i] = String.format("%02X", mac[i]);
        }

        return String.join("-", hexadecimal);
    }

}
