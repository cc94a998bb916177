/*
 * Plain record of public text and number fields with no methods or checks; callers fill and read
 * the fields directly.
 */
package unnamed;

public final class MailRecord {
   public String status;
   public String label;
   public String extra;
   public String title;
   public int kind;
   public int id;
   public String subject;
   public int count;
   public String sender;
   public String date;
   public String body;
   public String note;
   public int type;
   public String recipient;
   public byte flag;
}
