/*
 * Robolectric tests drive NT_reader against a shadowed UsbManager and a com.feitian Card that
 * answers APDUs from a byte image put in through reader.inner_card. Most tests open a reader on a
 * permitted device, insert an image, then check read results, card-status messages, APDU replies
 * or error messages. The image helper writes each field at the byte offset where the read commands
 * fetch it. assertFails passes only on an FtException whose message matches exactly, so every
 * failure case also pins its wording.
 */
package obmetor.code.com.ntcardreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NT_readerTest {

	/**
	 * Robolectric's shadow of this manager lets the tests add devices and decide whether each one
	 * has permission.
	 */
	private final UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.USB_SERVICE);

	/**
	 * Granted and refused devices get different names (002 and 003) and are registered with that
	 * permission flag. Card.open returns 0 for a permitted device, 1 for a refused one and 2 for
	 * null.
	 */
	private UsbDevice device(boolean granted) {
		UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
		ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/00" + (granted ? 2 : 3));
		shadowOf(usbManager).addOrUpdateUsbDevice(device, granted);
		return device;
	}

	/**
	 * Fails the test at once unless open returns 0, so later steps always start from an opened
	 * reader.
	 */
	private NT_reader openReader() throws Exception {
		NT_reader reader = new NT_reader(usbManager, device(true));
		assertEquals(0, reader.open());
		return reader;
	}

	/** A card image laid out as SelectCMD reads it, text padded with spaces as on a real card. */
	private static byte[] image(byte[] photo) throws Exception {
		// The address starts at 0x1579 and gets 100 bytes of room. The space fill supplies the
		// trailing padding that real card text has.
		byte[] image = new byte[0x1579 + 100];
		Arrays.fill(image, (byte) ' ');
		put(image, 0x0004, "3100501234567");
		// Thai title, first, middle and last names go in a 100-byte field, with fields split by
		// '#' and an empty middle name. The English names follow in the next 100 bytes, then the
		// birth date 25300115, read as 15/01/2530. Padding by characters equals padding by bytes
		// only because TIS-620 stores each character in one byte.
		put(image, 0x0011, String.format("%-100s%-100s%s", "นาย#สมชาย##ใจดี", "Mr.#Somchai#Tony#Jaidee",
				"253001151"));
		// Two yyyyMMdd dates in the Buddhist year: issue 25600601 and expiry 25690114, expected as
		// 01/06/2560 and 14/01/2569.
		put(image, 0x0167, "2560060125690114");
		// The photo runs from 0x017B up to the address at 0x1579, 5118 bytes. Longer photo bytes
		// would be overwritten by the address written next.
		System.arraycopy(photo, 0, image, 0x017B, photo.length);
		put(image, 0x1579, "99/1#หมู่ที่ 5###ถนนเทพารักษ์#ตำบลบางพึ่ง#อำเภอบางพลี#จังหวัดสมุทรปราการ");
		return image;
	}

	private static void put(byte[] image, int offset, String text) throws Exception {
		// TIS-620 gives one byte per Thai character, so the offsets above are byte offsets into
		// the card image.
		byte[] bytes = text.getBytes("TIS-620");
		System.arraycopy(bytes, 0, image, offset, bytes.length);
	}

	@Test
	public void readGivesBackTheCardAndItsAddress() throws Exception {
		// JPEG is lossy, so only the decoded size, 30 by 40, is checked and not the colour.
		Bitmap stored = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		stored.eraseColor(0xFF3366CC);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		stored.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		NT_reader reader = openReader();
		reader.inner_card.insertCard(image(jpeg.toByteArray()));

		Card card = reader.read();

		assertEquals("3100501234567", card.getCitizenID());
		assertEquals("นาย", card.getTitleThai());
		assertEquals("สมชาย", card.getFirstNameThai());
		assertEquals("ใจดี", card.getLastNameThai());
		assertEquals("Mr.", card.getTitleEng());
		assertEquals("Somchai", card.getFirstNameEng());
		assertEquals("Jaidee", card.getLastNameEng());
		assertEquals("15/01/2530", card.getBirthday());
		assertEquals("01/06/2560", card.getCreateCard());
		assertEquals("14/01/2569", card.getExpireCard());
		// Today's date as dd/MM/yyyy in the Buddhist year, which is the Gregorian year plus 543.
		Calendar c = Calendar.getInstance();
		assertEquals(String.format("%02d/%02d/%d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.YEAR) + 543), card.getDateThaitoday());
		Address address = card.getAddress();
		assertEquals("99/1", address.getHouseNumber());
		assertEquals("หมู่ที่ 5", address.getMoo());
		assertEquals("ตำบลบางพึ่ง", address.getTambon());
		assertEquals("อำเภอบางพลี", address.getAmphur());
		assertEquals("จังหวัดสมุทรปราการ", address.getProvince());
		assertEquals(30, card.getPicture().getWidth());
		assertEquals(40, card.getPicture().getHeight());
	}

	@Test
	public void readGivesNoPictureForPhotoBytesThatDoNotDecode() throws Exception {
		NT_reader reader = openReader();
		reader.inner_card.insertCard(image(new byte[] { 1, 2, 3 }));

		// Undecodable photo bytes still give a card; only its picture is null.
		assertNull(reader.read().getPicture());
	}

	@Test
	public void openNeedsAPermittedDeviceAndCloses() throws Exception {
		assertEquals(0, openReader().close());
		// The refused and the null device each map to their own message.
		assertFails("การเปิดอุปกรณ์ขัดข้อง", () -> new NT_reader(usbManager, device(false)).open());
		assertFails("ไม่รองรับอุปกรณ์", () -> new NT_reader(usbManager, null).open());
	}

	@Test
	public void monitoringHearsTheCardGoInAndOut() throws Exception {
		NT_reader reader = openReader();
		List<Integer> heard = new ArrayList<>();
		// The handler only collects message codes. Cards posted from insertCard and removeCard
		// wait in the main looper until idle() runs them.
		reader.startCardStatusMonitoring(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				heard.add(msg.what);
			}
		});
		// Sixteen bytes suffice because only going in and coming out is checked here.
		reader.inner_card.insertCard(new byte[16]);
		reader.inner_card.removeCard();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList(com.feitian.reader.devicecontrol.Card.CARD_IN,
				com.feitian.reader.devicecontrol.Card.CARD_OUT), heard);
		// A null handler makes registerCardStatusMonitoring return 1.
		assertFails("not support cardStatusMonitoring", () -> reader.startCardStatusMonitoring(null));
	}

	@Test
	public void powerOffStopsApdusUntilPowerOn() throws Exception {
		NT_reader reader = openReader();
		// Power on fails with no card, since Card.PowerOn returns 1 while no image is present.
		assertFails("Power On Failed", reader::PowerOn);
		reader.inner_card.insertCard(new byte[16]);
		byte[] select = NT_reader.hexStringToBytes(new SelectCMD().CmdSelect());

		reader.PowerOff();
		// After PowerOff, NT_reader refuses APDUs before they reach the card. PowerOn lifts this.
		assertFails("Power Off already", () -> reader.transApdu(select.length, select, new int[1], new byte[2]));
		reader.PowerOn();
		int[] rx_length = new int[1];
		byte[] rx = new byte[2];
		assertEquals(0, reader.transApdu(select.length, select, rx_length, rx));
		assertEquals(2, rx_length[0]);
		assertArrayEquals(new byte[] { (byte) 0x90, 0x00 }, rx);
	}

	@Test
	public void apduAnswersTheCardOrFails() throws Exception {
		NT_reader reader = openReader();
		SelectCMD cmd = new SelectCMD();
		byte[] select = NT_reader.hexStringToBytes(cmd.CmdSelect());
		// Without a card, transApdu throws, while tranApduSt returns null instead of throwing.
		assertFails("trans apdu error", () -> reader.transApdu(select.length, select, new int[1], new byte[2]));
		assertNull(reader.tranApduSt(cmd.Cid_select()));

		reader.inner_card.insertCard(image(new byte[0]));
		reader.tranApduSt(cmd.Cid_card());
		assertTrue(reader.tranApduSt(cmd.Cid_select()).startsWith("3100501234567"));
		// The 2-byte SELECT reply does not fit a 1-byte buffer, so Card returns 61442.
		assertFails("receive buffer not enough", () -> reader.transApdu(select.length, select, new int[1], new byte[1]));

		// An odd-length string takes its last digit as a byte of its own: "abc" gives AB 0C. An
		// empty string gives null.
		assertArrayEquals(new byte[] { (byte) 0xAB, 0x0C }, NT_reader.hexStringToBytes("abc"));
		assertNull(NT_reader.hexStringToBytes(""));
	}

	/**
	 * Unlike Runnable, this lets the lambdas throw checked exceptions.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/**
	 * A call that returns normally hits fail. Any exception other than FtException propagates and
	 * fails the test.
	 */
	private static void assertFails(String message, Call call) throws Exception {
		try {
			call.run();
			fail("expected: " + message);
		} catch (FtException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
