package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProfileLoader extends StoreRecord {
   public final void write(DataOutputStream stream) throws IOException {
   }

   public final void read(DataInputStream stream, Long recordId) throws IOException {
      // The stream is read only when pendingKey is 1. The four strings must be read in the order
      // they were written.
      if(this.owner.pendingKey == 1) {
         GameState.account = new AccountData();
         GameState.account.loginName = stream.readUTF();
         GameState.account.email = stream.readUTF();
         GameState.account.phone = stream.readUTF();
         GameState.account.password = stream.readUTF();
         this.owner.showLoading();
      }

   }
}
