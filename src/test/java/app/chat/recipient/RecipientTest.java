/*
 * Builds recipients three ways, from a contact address made of "dcc:" plus the contact id, from a
 * chat address and from a VcardContact, and checks name and colour against what the core reports.
 */
package app.chat.recipient;

import android.content.Context;

import chat.delta.rpc.types.VcardContact;

import com.b44t.messenger.DcContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import accounts.AccountHolder;
import address.Address;

import static org.junit.Assert.assertEquals;

/** A recipient shows the name and opaque colour of its chat, contact or vCard. */
@RunWith(RobolectricTestRunner.class)
public class RecipientTest {
  @Test
  public void nameAndColourComeFromChatContactOrCard() {
    Context context = RuntimeEnvironment.getApplication();
    DcContext dcContext = AccountHolder.getContext(context);
    int contactId = dcContext.createContact("erin@mail.example", "Erin");
    Recipient contact = Recipient.forAddress(context, new Address("dcc:" + contactId));
    assertEquals("Erin", contact.getDisplayName());
    // The core's colour carries no alpha; ORing in 0xFF000000 makes it opaque, so for example
    // 0x123456 becomes 0xFF123456.
    assertEquals(dcContext.getContact(contactId).getColor() | 0xFF000000, contact.getColor());

    int chatId = dcContext.createChatByContactId(contactId);
    Recipient chat = Recipient.forAddress(context, Address.fromChatId(chatId));
    assertEquals(dcContext.getChat(chatId).getName(), chat.getDisplayName());

    VcardContact card = new VcardContact();
    card.displayName = "Frank";
    card.color = "#123456";
    Recipient fromCard = new Recipient(context, card);
    assertEquals("Frank", fromCard.getDisplayName());
    // The card's hex colour string is read and made fully opaque.
    assertEquals(0xFF123456, fromCard.getColor());
  }
}
