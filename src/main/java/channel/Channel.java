/*
 * Channel contract: open, set an InviteTarget listener, read an int value, set a name.
 */
package channel;

import devicestore.InviteTarget;

public interface Channel {
    public void open();
    public void setListener(InviteTarget inviteTarget);
    public int readValue(int i);
    public void setName4(String str);
}
