/*
 * Opens one DeviceClient per slot, numbered 1 to slotCount, and tracks which ones opened. open
 * tries each slot, starting the service and retrying once when a slot reports -4; read sends
 * command 3 on one open slot; close finishes every open slot and drops the slot arrays, which open
 * rebuilds.
 */
package app.device.comm;

public class ParallelSession extends Session {
    public class Slot {
        public int opened = 0;
        public DeviceClient client;

        public Slot() {
            client = new DeviceClient();
        }
    }
    public int channel;
    public int opened = 0;
    public String host = null;
    public Slot[] slots;
    public int slotCount = 4;
    public int[] slotResults;

    @Override
    public int open() {
        int ch = channel;
        String host = this.host;

        int totalResult = 0;
        int result = -1;

        slotResults = new int[slotCount];
        slots = new Slot[slotCount];
        for(int i = 0; i < slotCount ; i++) {
            slots[i] = new Slot();
            // Arguments are type 1, channel 3, slot i + 1, and this session's channel in the level
            // position.
            result = slotResults[i] = slots[i].client.openSimple(1, 3, i + 1, ch,  host);
            if(result == -4) {
                slots[i].client.startService();
                result = slotResults[i] = slots[i].client.openSimple(1, 3, i + 1, ch,  host);
            }
            if(result != 0) {
                slots[i].opened = 0;
            } else {
                slots[i].opened = 1;
            }
            // Only -3 and -8 change the total, and the last one seen wins: slot results -8, -3, 0,
            // 0 give -3, while a slot failing with -4 leaves the total at 0.
            if(slotResults[i] != -8) {
                if (slotResults[i] == -3) totalResult = -3;
            } else {
                totalResult = -8;
            }
        }
        if (totalResult == 0) this.opened = 1;
        return totalResult;
    }

    @Override
    public int read(int slot) {
        int ret = 0;
        if(this.opened == 0) {
            return -2;
        }

        if(slot < 1 || slot > slotCount) return -1;
        // A slot whose open result was not 0 gives 0 without sending anything.
        if(slots[slot - 1] != null && slotResults[slot - 1] == 0) {
            if(slots[slot - 1].opened == 0) return -2;
            {
                byte[] sendData = new byte[64];
                byte[] recvData = new byte[64];

                ret = slots[slot - 1].client.sendCommand(3, sendData, 0, recvData);
            }
        }
        return ret;
    }

    @Override
    public int close() {
        int ret = 0;

        if(opened == 0) {
            return -2;
        }

        for(int i = 0; i < slotCount ; i++) {
            if(slots[i] != null) {
                int result;
                if(slots[i].opened == 0) result = -2;
                else {
                    // Uses finish mode 2; the slot is marked closed whatever finish returns.
                    result = slots[i].client.finish(2);
                    slots[i].opened = 0;
                }
                // only slots that opened successfully report their error
                if(result != 0 && slotResults[i] == 0) {
                    ret = result;
                }
            }
        }

        // Slots are dropped even when a close failed, so the session counts as closed either way.
        this.opened = 0;
        slotResults = null;
        slots = null;
        return ret;
    }

    public ParallelSession(int ch, String device) {
        super();
        this.channel = ch;
        this.host = device;
    }
}
