#!/usr/bin/env python3
"""Stand-in for the NDW240 DC power supply (the device is not to be had here).

A Modbus RTU slave on a pseudo-terminal that follows ../shared/ndw240-registers.md:
    python3 stubs/ndw240_sim.py /dev/ttyACM90 [load in ohms, 10 by default]
It links the pseudo-terminal at the given path, prints the port when ready, and
removes the link when stopped.
"""
import os, select, signal, struct, sys, tty

SLAVE, LIMITS = 1, {16: 2800, 17: 1, 18: 12000}


def crc16(data):
    crc = 0xFFFF
    for byte in data:
        crc ^= byte
        for _ in range(8):
            crc = (crc >> 1) ^ 0xA001 if crc & 1 else crc >> 1
    return crc


class Ndw240:
    def __init__(self, load):
        self.load = load
        self.regs = [0] * 64
        self.regs[16:19] = [2400, 1, 10000]  # setpoint 24.00 V, enabled, 10000 mA
        self.regs[32] = 1 * 256 + 2  # firmware 1.2
        self.compute()

    def compute(self):
        r, status = self.regs, 0
        setpoint, limit = r[16] / 100, r[18] / 1000
        if not r[17]:
            u = i = 0
            status |= 2
        elif self.load < 0.1:
            u, i = 0, limit
            status |= 4
        else:
            u, i = setpoint, setpoint / self.load
            if i > limit:
                i, u = limit, limit * self.load
                status |= 64
        temp = 25 + 4 * i
        if temp >= 60:
            status |= 16
        if temp >= 70:
            status |= 32
            r[17] = 0
        if r[17] and u >= 0.9 * setpoint:
            status |= 1
        r[0:6] = [round(u * 100), round(i * 1000), round(u * i * 10), 2450, round(temp * 10), status]

    def answer(self, frame):
        """The answer to a request frame, or None when none is due."""
        if len(frame) < 4 or frame[0] != SLAVE or crc16(frame) != 0:
            return None
        func = frame[1]
        if func not in (3, 6) or len(frame) != 8:
            return self.exception(func, 1)
        addr, value = struct.unpack(">HH", frame[2:6])
        if func == 3:
            if not 1 <= value <= 125 or addr + value > 64:
                return self.exception(func, 2)
            self.compute()
            pdu = bytes([SLAVE, 3, 2 * value]) + struct.pack(">%dH" % value, *self.regs[addr:addr + value])
        else:
            if addr not in LIMITS:
                return self.exception(func, 2)
            if value > LIMITS[addr]:
                return self.exception(func, 3)
            self.regs[addr] = value
            self.compute()
            pdu = frame[:6]
        return pdu + struct.pack("<H", crc16(pdu))

    def exception(self, func, code):
        pdu = bytes([SLAVE, func | 0x80, code])
        return pdu + struct.pack("<H", crc16(pdu))


def main():
    link = sys.argv[1]
    device = Ndw240(float(sys.argv[2]) if len(sys.argv) > 2 else 10.0)
    master, slave = os.openpty()
    tty.setraw(master)
    tty.setraw(slave)
    if os.path.lexists(link):
        os.remove(link)
    os.symlink(os.ttyname(slave), link)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    print(link, flush=True)
    try:
        frame = b""
        while True:
            # A frame ends at a gap in the bytes
            if select.select([master], [], [], 0.01 if frame else None)[0]:
                frame += os.read(master, 256)
                continue
            reply = device.answer(frame)
            if reply:
                os.write(master, reply)
            frame = b""
    finally:
        os.remove(link)


if __name__ == "__main__":
    main()
