/*
 * Runs NT_reader end to end on the card image file given by -Dcard. It sets up a permitted USB
 * device, opens the reader, registers a handler that prints card in and card out, and inserts the
 * file's bytes. It then reads the card, prints every Card and Address field, removes the card and
 * closes the reader. Without the property it prints usage and returns, so an ordinary test run
 * reads nothing and passes.
 */
package obmetor.code.com.ntcardreader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Reads a card image as an app would: mvn -q test -Dtest=ReadCardExample -Dcard=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class ReadCardExample {

	@Test
	public void run() throws Exception {
		// An empty default stands for a missing property and leads to the usage message.
		String file = System.getProperty("card", "");
		if (file.isEmpty()) {
			System.out.println("Usage: mvn -q test -Dtest=ReadCardExample -Dcard=FILE, FILE a card image laid out as README.md says");
			return;
		}
		UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.USB_SERVICE);
		// The reader on the USB bus, which the user lets the app use.
		UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
		ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
		// Permission is true, so Card.open returns 0.
		shadowOf(usbManager).addOrUpdateUsbDevice(device, true);

		NT_reader reader = new NT_reader(usbManager, device);
		reader.open();
		reader.startCardStatusMonitoring(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				System.out.println(msg.what == com.feitian.reader.devicecontrol.Card.CARD_IN ? "card in" : "card out");
			}
		});
		reader.inner_card.insertCard(Files.readAllBytes(Paths.get(file)));
		// Delivers the queued CARD_IN message, so "card in" is printed before the fields.
		shadowOf(Looper.getMainLooper()).idle();

		Card card = reader.read();
		Address address = card.getAddress();
		Bitmap picture = card.getPicture();
		System.out.println("citizenID: " + card.getCitizenID());
		System.out.println("titleThai: " + card.getTitleThai());
		System.out.println("firstNameThai: " + card.getFirstNameThai());
		System.out.println("lastNameThai: " + card.getLastNameThai());
		System.out.println("titleEng: " + card.getTitleEng());
		System.out.println("firstNameEng: " + card.getFirstNameEng());
		System.out.println("lastNameEng: " + card.getLastNameEng());
		System.out.println("birthday: " + card.getBirthday());
		System.out.println("createCard: " + card.getCreateCard());
		System.out.println("expireCard: " + card.getExpireCard());
		System.out.println("dateThaitoday: " + card.getDateThaitoday());
		System.out.println("houseNumber: " + address.getHouseNumber());
		System.out.println("moo: " + address.getMoo());
		System.out.println("tambon: " + address.getTambon());
		System.out.println("amphur: " + address.getAmphur());
		System.out.println("province: " + address.getProvince());
		// The picture is null when the photo bytes don't decode, and then prints as null.
		// Otherwise it prints as width x height.
		System.out.println("picture: " + (picture == null ? null : picture.getWidth() + "x" + picture.getHeight()));

		reader.inner_card.removeCard();
		// Runs the CARD_OUT message so "card out" is printed before the reader closes.
		shadowOf(Looper.getMainLooper()).idle();
		reader.close();
	}
}
