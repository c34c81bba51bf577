package com.fenvirel.im.webrtc.model;

/**
 * One ICE candidate as the call reports read it (IceCandidateParser): transport (udp/tcp),
 * candidate type (host, srflx, prflx, relay), its address and the related address, each as
 * ip:port.
 */
public class IceInfo {
    private String tran;
    private String type;
    private String addr;
    private String raddr;

    public String getTran() {
        return tran;
    }

    public void setTran(String tran) {
        this.tran = tran;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getRaddr() {
        return raddr;
    }

    public void setRaddr(String raddr) {
        this.raddr = raddr;
    }
}
