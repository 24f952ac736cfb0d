/*
 * Holds one server endpoint read from session JSON: an IP address, its ports, a name and a DNS
 * name. Only the address and ports can be read back, and the setters keep the references they
 * receive.
 */
package unnamed;

import java.util.List;

public class NetworkConnection {

    private String ipAddress;
    private List<Integer> ports;
    private String name;
    private String dnsName;

	
    public String getIpAddress() {
        return ipAddress;
    }
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public List<Integer> getPorts() {
        return ports;
    }
    public void setPorts(List<Integer> ports) {
        this.ports = ports;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setDnsName(String dnsName) {
        this.dnsName = dnsName;
    }
}
