/*
 * Holds a card holder's address as five independent strings with plain getters and setters. No
 * setter checks its value, so each field stays null until it is set.
 */
package obmetor.code.com.ntcardreader;

/**
 * Plain holder of the address parts that NT_reader.read fills.
 */
public class Address {

	/**
	 * The reader test expects the house number 99/1 here, taken from the text before the first '#'
	 * in the card's address.
	 */
	private String houseNumber;
	private String moo;
	private String tambon;
	private String amphur;
	private String province;


	public String getHouseNumber() {
		return houseNumber;
	}
	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}
	public String getMoo() {
		return moo;
	}
	public void setMoo(String moo) {
		this.moo = moo;
	}
	public String getTambon() {
		return tambon;
	}
	public void setTambon(String tambon) {
		this.tambon = tambon;
	}
	public String getAmphur() {
		return amphur;
	}
	public void setAmphur(String amphur) {
		this.amphur = amphur;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}

}
