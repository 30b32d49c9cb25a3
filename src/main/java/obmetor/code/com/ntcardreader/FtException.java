/*
 * Checked exception that NT_reader throws when opening, powering, status monitoring or a command
 * exchange fails.
 */
package obmetor.code.com.ntcardreader;

public class FtException extends Exception {

	public FtException() {
		super();
	}

	public FtException(String msg) {
		super(msg);
	}

	public FtException(Throwable throwable) {
		super(throwable);
	}

	public FtException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
