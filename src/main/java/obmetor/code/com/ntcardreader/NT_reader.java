/*
 * Drives a USB card reader through a device-control Card and reads a smart card's holder data into
 * a Card object. read() runs the whole sequence. It selects the card application, then for each
 * field sends a command followed by a fetch whose TIS-620 reply holds the data. Fields are cut out
 * by fixed character offsets and '#' separators and assembled into dates, names, an address and a
 * photo. StartReader caches names and address in instance arrays before read() copies them, and
 * the photo is built up in arrayTotal over 21 chunk reads. Every command goes through transApdu,
 * which refuses to send after PowerOff until PowerOn succeeds again.
 */
package obmetor.code.com.ntcardreader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("ALL")
public class NT_reader {
	/**
	 * Starts true, so commands can be sent right after construction; only PowerOff and PowerOn
	 * change it.
	 */
	private boolean isPowerOn = true;
	protected com.feitian.reader.devicecontrol.Card inner_card;
	protected SelectCMD Sel_card = new SelectCMD();
	/**
	 * Write position in arrayTotal. Being static, it is shared by all instances, and it is reset
	 * to 0 only at the end of Picture().
	 */
	private static int photoOffset = 0;
	private byte[] arrayTotal = new byte[5120];	
	private Bitmap bitmap;
	/**
	 * Holds the last person-record reply; both Names() and Birthday() overwrite it.
	 */
	private String NB;
	private String IsEx;
	/**
	 * The split loops only overwrite the slots a reply actually provides, so any other slot keeps
	 * its earlier value (null on the first read). read() copies indexes 0, 1 and 3.
	 */
	private String[] nameth = new String[4];
	private String[] nameeng = new String[4];
	/**
	 * read() copies indexes 0, 1, 5, 6 and 7: house number, moo, tambon, amphur and province.
	 */
	private String[] addressPresent = new String[8];

	@SuppressLint("NewApi")
	public NT_reader(UsbManager mUsbManager, UsbDevice mDevice) {
		inner_card = new com.feitian.reader.devicecontrol.Card(mUsbManager, mDevice, null);
	}

	/**
	 * Returns 0 on success. Any other code becomes an FtException, and code 2 gets its own
	 * message.
	 */
	public int open() throws FtException {
		int ret = inner_card.open();
		if (ret != 0) {
			if (ret == 2)
				throw new FtException("ไม่รองรับอุปกรณ์");
			else
				throw new FtException("การเปิดอุปกรณ์ขัดข้อง");

		}
		return ret;
	}

	public int close() {
		return inner_card.close();
	}

	/**
	 * A nonzero return from the device layer is reported as an FtException; nothing else is done
	 * with the Handler here.
	 */
	public void startCardStatusMonitoring(Handler Handler) throws FtException {
		if (inner_card.registerCardStatusMonitoring(Handler) != 0) {
			throw new FtException("not support cardStatusMonitoring");
		}
	}

	/**
	 * The card is marked off only after the device call returns 0, so a failed power-off leaves
	 * transApdu usable.
	 */
	public int PowerOff() throws FtException {
		int ret = inner_card.PowerOff();
		if (ret != 0) {
			throw new FtException("Power On Failed");
		}
		isPowerOn = false;
		return ret;
	}

	public int PowerOn() throws FtException {
		int ret = inner_card.PowerOn();
		if (ret != 0) {
			throw new FtException("Power On Failed");
		}
		isPowerOn = true;
		return ret;
	}

	/**
	 * rx_length[0] receives the reply length, which tranApduphoto uses. Codes 61442 and 61441
	 * become exceptions; any other code, nonzero included, is returned for the caller to check.
	 */
	public int transApdu(int tx_length, byte[] tx_buffer, int[] rx_length, byte[] rx_buffer)
			throws FtException {
		if (!isPowerOn) {
			throw new FtException("Power Off already");
		}

		int ret = inner_card.transApdu(tx_length, tx_buffer, rx_length, rx_buffer);

		if (ret == 61442) {
			throw new FtException("receive buffer not enough");
		} else if (ret == 61441) {
			throw new FtException("trans apdu error");
		}

		return ret;
	}

	/**
	 * On any failure this returns null. Success gives the 2048-byte buffer as TIS-620 text, with
	 * unused NUL bytes at the end. Callers rely on trim() to strip them.
	 */
	public String tranApduSt(String tranApdu) {
		String reply;
		byte[] apdu = hexStringToBytes(tranApdu);
		int[] receiveln = new int[2];
		byte[] response = new byte[2048];
		try {
			// A null apdu (from null or empty hex), a nonzero return or any thrown exception all
			// land in the catch below and give null.
			int ret = transApdu(apdu.length, apdu, receiveln, response);
			if (ret != 0) {
				throw new FtException("trans apdu error");
			}
			// All 2048 bytes are decoded, not just the received length. TIS-620 is single-byte, so
			// a successful reply is always 2048 characters long, and the fixed substrings below
			// stay in range before trimming.
			reply = new String(response, "TIS-620");
		} catch (Exception e) {
			reply = null;
		}
		return reply;
	}

	/**
	 * Appends one photo chunk to arrayTotal at the static photoOffset. A failed chunk is silently
	 * skipped, which shifts every later chunk.
	 */
	public void tranApduphoto(String tranApdu) {
		byte[] apdu = hexStringToBytes(tranApdu);
		int[] receiveln = new int[2];
		byte[] response = new byte[256];
		try {
			int ret = transApdu(apdu.length, apdu, receiveln, response);
			if (ret != 0) {
				throw new FtException("trans apdu error");
			} else {
				// append the response, minus the trailing two bytes, to the photo buffer
				for (int x = 0; x < receiveln[0] - 2; x++) {
					arrayTotal[photoOffset] = response[x];
					photoOffset++;
				}
			}
		} catch (Exception e) {
		}
	}



	/**
	 * read() calls this first. It sends the select command, then fills nameth, nameeng and
	 * addressPresent for read() to copy out later.
	 */
	private void StartReader() {
		tranApduSt(Sel_card.CmdSelect());
		Names();
		AddressS();

	}



	private void AddressS() {
		// The first command's reply is ignored; the text comes from the follow-up fetch. Every
		// field read below uses the same two-step pattern.
		tranApduSt(Sel_card.Address());
		// Eight fields, empty ones kept in place: house#moo#trok#soi#road#tambon#amphur#province.
		String AddressS = tranApduSt(Sel_card.Address_select()).substring(0, 100).trim();
		// split drops trailing empty strings, so a record whose last fields are empty yields fewer
		// than eight parts.
		String[] sec = AddressS.split("#");
		for (int i = 0; i < sec.length; i++) {
			if (sec[i] != null) {
				addressPresent[i] = sec[i];

			}
		}

	}


	private void Names() {
		tranApduSt(Sel_card.Person());

		// After this trim the text must still be at least 200 characters long for the English
		// slice below.
		NB = tranApduSt(Sel_card.Person_select()).trim();

		// Thai name is the first 100 characters and the English name the next 100. Each splits on
		// "#" into title, first name, middle name and last name.
		String Name_TH = NB.trim().substring(0, 100).trim();
		String[] nth = Name_TH.split("#");
		for (int i = 0; i < nth.length; i++) {
			if (nth[i] != null) {

				nameth[i] = nth[i];
			}
		}

		String Name_ENG = NB.trim().substring(100, 200).trim();
		String[] neng = Name_ENG.split("#");
		for (int i = 0; i < neng.length; i++) {
			if (neng[i] != null) {

				nameeng[i] = neng[i];
			}
		}

	}

	/**
	 * Returns the first 13 characters of the trimmed fetch reply.
	 */
	private String Citizen_ID() {
		tranApduSt(Sel_card.Cid_card());

		String Citizen_ID = tranApduSt(Sel_card.Cid_select()).trim().substring(0, 13);

		return Citizen_ID;

	}

	/**
	 * Re-reads the person record and turns '#' into spaces. It slices from the first '2' to two
	 * characters before the end, then reads the slice's first eight characters as yyyyMMdd. For
	 * example, a slice starting "25301231" gives "31/12/2530".
	 */
	private String Birthday() {

		String Birth_day;
		tranApduSt(Sel_card.Person());
		NB = tranApduSt(Sel_card.Person_select()).trim().replace('#', ' ');
		Birth_day = NB.substring(NB.indexOf("2"), NB.length() - 2);
		Birth_day = DateFormat(Birth_day.substring(6, 8) + "/" + Birth_day.substring(4, 6) + "/"
				+ Birth_day.substring(0, 4));
		return Birth_day;

	}

	/**
	 * Characters 0 to 7 of the trimmed reply are read as yyyyMMdd. For example, "25600115..."
	 * gives "15/01/2560".
	 */
	private String create_card() {
		tranApduSt(Sel_card.Is_Ex());
		IsEx = tranApduSt(Sel_card.Is_Ex_select()).trim();
		String Issue = DateFormat(IsEx.substring(6, 8) + "/" + IsEx.substring(4, 6) + "/"
				+ IsEx.substring(0, 4));

		return Issue;

	}

	/**
	 * Sends the same two commands as create_card again and reads characters 8 to 15 as a second
	 * yyyyMMdd. For example, "2560011525690114" gives "14/01/2569".
	 */
	private String expire_card() {

		tranApduSt(Sel_card.Is_Ex());
		IsEx = tranApduSt(Sel_card.Is_Ex_select()).trim();
		String Expire = DateFormat(IsEx.substring(14, 16) + "/" + IsEx.substring(12, 14) + "/"
				+ IsEx.substring(8, 12));

		return Expire;

	}

	/**
	 * Each of the 21 steps sends a positioning command, whose reply is discarded, then a fetch
	 * whose data tranApduphoto appends. The steps must stay in this order because chunks land at
	 * consecutive offsets.
	 */
	private Bitmap Picture() {

		tranApduSt(Sel_card.photo1());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo2());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo3());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo4());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo5());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo6());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo7());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo8());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo9());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo10());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo11());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo12());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo13());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo14());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo15());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo16());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo17());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo18());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo19());
		tranApduphoto(Sel_card.photoCMD_1());

		tranApduSt(Sel_card.photo20());
		tranApduphoto(Sel_card.photoCMD_1());
		
		// The last step uses the photoCMD_2 fetch instead of photoCMD_1.
		tranApduSt(Sel_card.photo21());
		tranApduphoto(Sel_card.photoCMD_2());

		// The whole 5120-byte buffer is decoded, trailing zeros included. Clearing it and photoOffset
		// afterwards lets the next read start at offset 0.
		bitmap = BitmapFactory.decodeByteArray(arrayTotal, 0, arrayTotal.length);
		Arrays.fill(arrayTotal, (byte) 0);
		photoOffset = 0;
		return bitmap;

	}

	/**
	 * Order matters: StartReader fills the name and address arrays before they are copied, and
	 * Birthday() overwrites NB after Names() has used it. String.valueOf turns a null slot into
	 * the text "null".
	 */
	@SuppressLint("ParserError")
	public Card read() {

		Card card = new Card();
		Address  address = new Address();
		StartReader();

		
		card.setCitizenID(Citizen_ID());
		card.setTitleThai(String.valueOf(nameth[0]));
		card.setFirstNameThai(String.valueOf(nameth[1]));
		card.setLastNameThai(String.valueOf(nameth[3]));
		card.setTitleEng(String.valueOf(nameeng[0]));
		card.setFirstNameEng(String.valueOf(nameeng[1]));
		card.setLastNameEng(String.valueOf(nameeng[3]));
		card.setBirthday(Birthday());
		card.setCreateCard(create_card());
		card.setExpireCard(expire_card());
		card.setDateThaitoday(DatethaitoDay());
		card.setPicture(Picture());
		// address
		address.setHouseNumber(String.valueOf(addressPresent[0]));
		address.setMoo(String.valueOf(addressPresent[1]));
		address.setTambon(String.valueOf(addressPresent[5]));
		address.setAmphur(String.valueOf(addressPresent[6]));
		address.setProvince(String.valueOf(addressPresent[7]));


		card.setAddress(address);

		return card;

	}

	/**
	 * Formats today's date, parses it back and rebuilds it from its Calendar parts. Calendar
	 * months are 0-based, hence month + 1: day 5, month index 2 and year Y give "05/03/" followed
	 * by Y+543. If the parse fails, the zeros give "00/01/543".
	 */
	private static String DatethaitoDay() {

		Date datetoday = new Date();
		SimpleDateFormat dayf = new SimpleDateFormat();
		dayf.applyPattern("dd/MM/yyyy");
		String sDate = dayf.format(datetoday);
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

		Date date;
		int year = 0, month = 0, day = 0;
		try {
			date = df.parse(sDate);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Buddhist era year
		return String.format("%02d/%02d/%d", day, month + 1, year + 543);

	}

	/**
	 * Round-trips the text through dd/MM/yyyy, so "5/1/2560" comes back as "05/01/2560".
	 * SimpleDateFormat is lenient by default, so out-of-range days or months roll over;
	 * unparseable text yields null.
	 */
	protected String DateFormat(String startDateString) {
		String newDateString = null;

		DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		try {

			Date startDate = df.parse(startDateString);
			newDateString = df.format(startDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return newDateString;

	}

	/**
	 * Null or empty input returns null. An odd length gets a '0' inserted before the last digit,
	 * so "ABC" becomes "AB0C", giving 0xAB and 0x0C. toUpperCase lets lowercase digits work.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		if ((hexString == null) || (hexString.equals(""))) {
			return null;
		}
		if (hexString.length() % 2 != 0) {
			hexString = hexString.substring(0, hexString.length() - 1) + "0"
					+ hexString.substring(hexString.length() - 1, hexString.length());
		}
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	/**
	 * Returns 0 to 15 for 0-9 and A-F, and -1 for any other character.
	 */
	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

}
