/*
 * Drives an ESC/POS printer on a serial port through a Device handle. open maps the port to a unit
 * number, opens the device and sends the line settings as a configuration command. It then
 * switches mode and writes an initialise sequence. write and send push data in chunks of up to 200
 * bytes and wait for the device after each chunk. checkStatus sends DLE EOT queries and turns the
 * printer's status bits into negative codes. close undoes open and sets handle to null, and every
 * other method depends on handle.
 */
package printer.escpos;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.device.comm.Device;

/**
 * ESC/POS printer on a serial port reached through Device. open must succeed before write or
 * send, since both need handle to be non-null.
 */
public class SerialPrinter extends EscPosBuilder {
	/**
	 * The value of each port is the unit number that open passes to the device client.
	 */
	public enum Port {
	    PORT_COM1(1),
	    PORT_COM2(2),
	    PORT_COM3(3),
	    PORT_COM4(4),
	    PORT_COM5(5),
	    PORT_COM6(6);

		public int value;

		Port(int value) {
			this.value = value;
		}
	};

	/**
	 * Each value is the code that open places in the configuration command, not the bit rate
	 * itself: BAUDRATE_9600 sends 3.
	 */
	public enum BaudRate {
	    BAUDRATE_4800(2),
	    BAUDRATE_9600(3),
	    BAUDRATE_19200(4),
		BAUDRATE_38400(0x82),
	    BAUDRATE_115000(5);

		public int value;

		BaudRate(int value) {
			this.value = value;
		}
	};

	public enum DataBits {
	    BITLEN_7(7),
	    BITLEN_8(8);

		public int value;

		DataBits(int value) {
			this.value = value;
		}
	};

	/**
	 * The code comes from value, not from declaration order: PARITYBIT_ODD sends 2 and
	 * PARITYBIT_EVEN sends 1.
	 */
	public enum ParityBit {
	    PARITYBIT_NON(0),
	    PARITYBIT_ODD(2),
		PARITYBIT_EVEN(1);

		public int value;

		ParityBit(int value) {
			this.value = value;
		}
	};

	public enum StopBits {
	    STOPBIT_1(0),
	    STOPBIT_15(2),
	    STOPBIT_2(1);

		public int value;

		StopBits(int value) {
			this.value = value;
		}
	};

	public enum FlowControl {
	    FLOWCNTL_NON(0),
	    FLOWCNTL_XONOFF(1),
		FLOWCNTL_RSCS(2);
	    
		public int value;

		FlowControl(int value) {
			this.value = value;
		}
	};

	/**
	 * Only stores the settings, and nothing is opened until open.
	 */
	public SerialPrinter(Port port, BaudRate baudRate, DataBits dataBits, ParityBit parityBit, StopBits stopBits, FlowControl flowControl) {
		// The port is stored in statusThread, the parity in connection and the stop bits in
		// settings2; open reads the settings back from these fields.
		super();
		statusThread = port;
		this.baudRate = baudRate;
		this.dataBits = dataBits;
		connection = parityBit;
		settings2 = stopBits;
		this.flowControl = flowControl;
	}

	@Override
	public int open() {
		int result;
		int errorCode;
		Device newDevice = new Device();
		int unitno;

		// Port codes 1 to 6 map to the same unit number. Any other value gives -1, and open
		// returns -1 without opening.
		switch (statusThread.value) {
		case 1:
			unitno = 1;
			break;
		case 2:
			unitno = 2;
			break;
		case 3:
			unitno = 3;
			break;
		case 4:
			unitno = 4;
			break;
		case 5:
			unitno = 5;
			break;
		case 6:
			unitno = 6;
			break;
		default:
			unitno = -1;
			break;
		}

		if (unitno == -1) {
			result = -1;
		} else {
			// If the first open returns any non-zero code other than -4, or if the retry fails,
			// that code is logged and returned and handle is never assigned.
			result = newDevice.client.open(1, 10, 5, unitno, 1, null);
			// -4: the service has to be restarted before opening again
			if (result == -4) {
				newDevice.client.startService();
				result = newDevice.client.open(1, 10, 5, unitno, 1, null);
			}
			if (result == 0) {
				newDevice.opened = 1;
			}
	
		}
		if (result != 0) {
			Log.e(SerialPrinter.class.getSimpleName(), "open() error " + result);
		} else {
				int baudRate = this.baudRate.value,
					dataBits = this.dataBits.value,
					parityBit = this.connection.value,
					stopBits = this.settings2.value,
					flowControl = this.flowControl.value;

				// The configuration command is seven bytes: two zero bytes, then the baud rate,
				// data bits, parity, stop bits and flow control codes at indexes 2 to 6. Each code
				// is checked before it is stored. The first one outside the accepted set gives -1
				// and nothing is sent.
				byte[] senddata = new byte[64];
				byte[] recvdata = new byte[64];

				if (newDevice.opened == 0) {
					result = -2;
				} else {
					senddata[0] = 0;
					senddata[1] = 0;
					if (baudRate != 1 && baudRate != 2 && baudRate != 3 && baudRate != 4 && baudRate != 5 && baudRate != 0x82) {
						result = -1;
					} else {
						senddata[2] = (byte)baudRate;
						if (dataBits != 7 && dataBits != 8) {
							result = -1;
						} else {
							senddata[3] = (byte)dataBits;
							if (parityBit != 0 && parityBit != 1 && parityBit != 2) {
								result = -1;
							} else {
								senddata[4] = (byte)parityBit;
								if (stopBits != 0 && stopBits != 1) {
									result = -1;
								} else {
									senddata[5] = (byte)stopBits;
									if (flowControl != 0) {
										result = -1;
									} else {
										senddata[6] = (byte)flowControl;
										errorCode = newDevice.client.sendCommand(3, senddata, 7, recvdata);
										if (errorCode == 0) {
											// The reply begins with two little-endian ints, which
											// are stored as maxLength and responseSize. They are
											// read only when the command succeeded.
											ByteBuffer buffer = ByteBuffer.wrap(recvdata);
											buffer.order(ByteOrder.LITTLE_ENDIAN);
											newDevice.maxLength = buffer.getInt();
											newDevice.responseSize = buffer.getInt();
										}
										result = errorCode;
									}
								}
							}
						}
					}
				}


				// handle is set before setMode so that close, called on any later failure, can
				// undo the open. close also sets handle back to null, so a failed open leaves no
				// handle behind.
				if (result == 0) {
					handle = newDevice;

					result = handle.setMode(9);
					if (result != 0) {
						Log.e(SerialPrinter.class.getSimpleName(), "setControl() error " + result);
					} else {
						// ESC @ (initialize), GS a 0
						ByteArrayOutputStream output = new ByteArrayOutputStream();
						output.write(0x1b);
						output.write(0x40);
						output.write(0x1d);
						output.write(0x61);
						output.write(0x00);

						senddata = output.toByteArray();
						// Only a successful write of the five initialise bytes returns 0 with
						// handle kept. A setMode or write error falls through to close, and the
						// original error code is returned rather than close's result.
						result = handle.write(senddata, senddata.length);
						if (result != 0) {
							Log.e(SerialPrinter.class.getSimpleName(), "writeData() error " + result);
						} else {
							if (result == 0) {
								return result;
							}
						}
					}

					close();
				} else {
					// The port opened but its settings were refused: it is closed again the same way.
					handle = newDevice;
					close();
				}
		}

		return result;
	}

	/**
	 * Sends data in chunks of at most 200 bytes and returns 0 once every chunk has been written
	 * and waitReady has succeeded. Each failure is stored in lastError and returned. An empty
	 * array returns 0 without touching the device. For 450 bytes the chunks are 200, 200 and 50.
	 */
	@Override
	public int write(byte[] data) {
		int ret = 0, result;
		int tryCount, sendSize, startPoint;

		if (data.length == 0) {
			return 0;
		}

		// checkStatus runs first and returns -2 when handle is null, so calling write on a closed
		// printer fails here.
		result = checkStatus();

		if (result != 0) {
			lastError = result;
			return (result);
		}

		startPoint = 0;

		while (startPoint < data.length) {
			tryCount = 0;

			while (true) {
				Device.StatusRecord[] st = new Device.StatusRecord[1];
				st[0] = handle.new StatusRecord();

	 			// When the status fetch fails, the code from checkStatus is returned, or the fetch
	 			// error where the printer reports ready.
	 			int fetchResult = handle.fetchStatus(st);
	 			if (fetchResult != 0) {
	 				ret = checkStatus();
	 				if (ret == 0) ret = fetchResult;
	 				lastError = ret;
					return (ret);
	 			}

				// A chunk is sent only when the fetched status has outCoverOpen true; otherwise
				// the same chunk is tried again.
				if (st[0].outCoverOpen == true) {
	 				sendSize = data.length - startPoint;

					if (sendSize > 200)
						sendSize = 200;

	 				byte[] senddata = new byte[sendSize];
	 				System.arraycopy(data, startPoint, senddata, 0, sendSize);

	 				result = handle.write(senddata, senddata.length);
	 				if (result != 0) {
	 					Log.e(SerialPrinter.class.getSimpleName(), "writeData() error " + result);
	 					lastError = result;
	 					return (result);
	 				}
	 				result = handle.waitReady();
					if (result != 0) {
	 					Log.e(SerialPrinter.class.getSimpleName(), "getEndStatus() error " + result);
	 					lastError = result;
	 					return (result);
	 				}

	 				startPoint += sendSize;
	 				break;
	 			}

	 			// tryCount restarts at 0 for every chunk, so each chunk gets up to 10 status
	 			// fetches, 5 ms apart, before -109 is returned.
	 			tryCount++;

	 			if (tryCount >= 10) {
	 				lastError = -109;
					return (-109);
	 			}

				try {
					Thread.sleep(5);
				} catch (InterruptedException ex) {
				}
			}
		}

 		return (ret);
	}

	/**
	 * Works like write, but throws IOException instead of returning a code. Before each chunk it
	 * waits for the port's DSR line rather than checking the printer status. A null handle throws
	 * at once with lastError set to -2.
	 */
	@Override
	public void send(byte[] data) throws IOException {
		int ret = 0, result;
		int tryCount, sendSize, startPoint;
 		int status = 0;

 		if (handle == null) {
 			lastError = -2;
 			throw new IOException("The device is not open.");
 		}

 		if (data.length == 0)
 			return;

 		tryCount = 0;
 		startPoint = 0;

		while (startPoint < data.length) {
 			status = 0;

 			// wait until the port reports DSR on
 			while (true) {
				int portStatus[] = new int[1];

				// portStatus stays 0 when the device is not marked open or readInfo fails. That
				// counts as DSR off and uses up a try.
				if (handle.opened != 0) {
					byte[] recvdata = new byte[64];
					if (handle.readInfo(recvdata) == 0) {
				 		portStatus[0] = recvdata[4] & 0x00ff;
					}
				}


		 		if ((portStatus[0] & 2) == 0) {
		 			status = checkStatus();
	 				if (status != 0) {
	 					lastError = status;
	 					throw new IOException("Device status error.");
	 				}

	 				// Each DSR-off pass first runs checkStatus, so a printer error throws with
	 				// that code. After 10 passes, 5 ms apart, the method throws with lastError
	 				// -109. tryCount is reset only when DSR is seen.
	 				tryCount = tryCount + 1;

	 				if (tryCount < 10) {
						try {
							Thread.sleep(5);
						} catch (InterruptedException ex) {
						}
	 				}
	 				else {
	 					lastError = -109;
	 					throw new IOException("Device DSR off.");
	 				}
	 				continue;
	 			}

	 			tryCount = 0;
	 			break;
 			}

 			sendSize = data.length - startPoint;

			if (sendSize > 200)
				sendSize = 200;

 			byte[] senddata = new byte[sendSize];
 			System.arraycopy(data, startPoint, senddata, 0, sendSize);

 			// A write or waitReady failure stops the loop; the chunks sent so far stay sent, and
 			// the error is handled after the loop.
 			result = handle.write(senddata, senddata.length);
 			if (result != 0) {
 				ret = result;
 				Log.e(SerialPrinter.class.getSimpleName(), "writeData() error " + result);
 				break;
 			}

			result = handle.waitReady();
			if (result != 0) {
				ret = result;
	 			Log.e(SerialPrinter.class.getSimpleName(), "getEndStatus() error " + result);
				break;
			}

 			startPoint += sendSize;
		}

		if (ret != 0) {
			lastError = ret;
			// For any error except -8, the printer status is also queried, and a non-zero status
			// replaces the write error in lastError. For example, a write error combined with
			// status -104 leaves lastError at -104.
			if (ret != -8) {
	 			status = checkStatus();
	 			if (status != 0) {
	 				lastError = status;
	 			}
			}

 			throw new IOException();
 		}
	}

	/**
	 * Returns -2 when nothing was open. handle becomes null on every path, even when closing the
	 * port fails, so open is needed before further writes.
	 */
	@Override
	public int close() {
		int result = 0;
		int closeResult = -2;
		int errorCode;

		if (handle == null) {
			result = -2;
		}
		else {
			// setMode(0) reverses the setMode(9) done in open.
			errorCode = handle.setMode(0);
			if (errorCode != 0) {
				result = errorCode;
				Log.e(SerialPrinter.class.getSimpleName(), "setControl() error " + result);
			}

			// Command 4 clears maxLength and responseSize only when it succeeds; its result does
			// not affect the return value.
			if (handle.opened != 0) {
				byte[] senddata = new byte[64];
				byte[] recvdata = new byte[64];
				if (handle.client.sendCommand(4, senddata, 0, recvdata) == 0) {
					handle.maxLength = 0;
					handle.responseSize = 0;
				}
			}

			// finish(2) must succeed before the Device itself is closed. closeResult keeps its
			// initial -2 when the device is not marked open.
			if (handle.opened != 0) {
				closeResult = handle.client.finish(2);
				if (closeResult == 0) {
					handle.close();
				}
			}

			// A setMode error takes precedence; the close code is returned only when setMode
			// succeeded.
			if (closeResult != 0 && result == 0) {
				result = closeResult;
			}
		}

		handle = null;

		return (result);
	}

	/**
	 * Sends the bytes from buildInitCommand through send, so it gets the same DSR wait, chunking
	 * and exceptions.
	 */
	@Override
	public void flush() throws IOException {
		send(buildInitCommand());
	}

	/**
	 * Queries the printer in up to four DLE EOT steps and returns -2 without any I/O when handle
	 * is null. Each step writes three bytes and then reads up to 10 times, 5 ms apart. A positive
	 * read decodes recvdata[0], a negative read ends the step with that code, and 10 empty reads
	 * give -109.
	 */
	public int checkStatus() {
		int tryCount, rootStatus = 0;

 		if (handle == null) {
 			Log.e(SerialPrinter.class.getSimpleName(), "The device is not open.");
 			return (-2);
 		}

		if (handle == null) {
 			lastError = -2;
 			Log.e(SerialPrinter.class.getSimpleName(), "The device is not open.");
 		}

		// DLE EOT 1: printer status
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		output.write(0x10);
		output.write(0x04);
		output.write(0x01);

		byte[] senddata = output.toByteArray();
	
 		int result = handle.write(senddata, senddata.length);
 		if (result == 0) {
	 		tryCount = 0;

			while (true) {
	 			byte[] recvdata = new byte[10];

	 			result = handle.read(recvdata);

	 			// Only bit 0x08 of the first status byte is tested; when it is set, the
	 			// offline-cause query below runs.
	 			if (result > 0) {
	         		if ((recvdata[0] & 0x08) != 0) {
			 			result = -108;
			 			break;
			 		}

			 		result = 0;
			 		break;
	 			}
	 			if (result != 0)
	 				break;

	 			tryCount = tryCount + 1;

	 			if (tryCount < 10) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException ex) {
					}
				}
	 			else {
	 				result = -109;
	        		break;
	 			}
	         }
		}
 		else {
 			Log.e(SerialPrinter.class.getSimpleName(), "writeData() error " + result);
 		}

		// Write and read failures of the first step, including -109, are returned unchanged.
		if (result != 0 && result != -108) {
 			return (result);
 		}

 		if (result != 0 && result == -108) {
 			if (handle == null) {
 		    	lastError = -2;
 				Log.e(SerialPrinter.class.getSimpleName(), "The device is not open.");
 			}
 			
 			// DLE EOT 2: offline cause
 			output = new ByteArrayOutputStream();
 			output.write(0x10);
 			output.write(0x04);
            output.write(0x02);

			senddata = output.toByteArray();
			
 			result = handle.write(senddata, senddata.length);
     		if (result == 0) {
		 		tryCount = 0;

				while (true) {
		 			byte[] recvdata = new byte[10];

		 			result = handle.read(recvdata);

		 			// The bits are tested in this order and the first one set wins: a reply of
		 			// 0x28 gives -112, not -104.
		 			if (result > 0) {
		         		if ((recvdata[0] & 0x08) != 0) {
				 			result = -112;
				 			break;
				 		}
		         		if ((recvdata[0] & 0x04) != 0) {
				 			result = -108;
				 			break;
				 		}
		         		if ((recvdata[0] & 0x20) != 0) {
				 			result = -104;
				 			break;
				 		}
		         		if ((recvdata[0] & 0x40) != 0) {
				 			result = -117;
				 			break;
				 		}

				 		result = 0;
				 		break;
		 			}
		 			if (result != 0)
		 				break;
		 			
		 			tryCount = tryCount + 1;
		 			
		 			if (tryCount < 10) {
						try {
							Thread.sleep(5);
						} catch (InterruptedException ex) {
						}
					}
		 			else {
		 				result = -109;
		        		break;
		 			}
		         }
	 		}
     		else {
     			Log.e(SerialPrinter.class.getSimpleName(), "writeData() error " + result);
     		}
     		
     		rootStatus = result;
     		
     		// This is the only branch that can return 0 after the first step reported offline,
     		// which happens when the error-cause reply has none of bits 0x08, 0x20 or 0x40 set. A
     		// failed write or read returns its own code.
     		if (result == -117) {
     			if (handle == null) {
     		    	lastError = -2;
     				Log.e(SerialPrinter.class.getSimpleName(), "The device is not open.");
     			}
     			
     			// DLE EOT 3: error cause
     			output = new ByteArrayOutputStream();
     			output.write(0x10);
     			output.write(0x04);
                output.write(0x03);

    			senddata = output.toByteArray();
    			
     			result = handle.write(senddata, senddata.length);
         		if (result == 0) {
    		 		tryCount = 0;

    		 		while (true) {
    		 			byte[] recvdata = new byte[10];

    		 			result = handle.read(recvdata);

    		 			if (result > 0) {
    		         		if ((recvdata[0] & 0x08) != 0) {
    				 			result = -103;
    				 			break;
    				 		}
    		         		if ((recvdata[0] & 0x20) != 0) {
    				 			result = -116;
    				 			break;
    				 		}
    		         		if ((recvdata[0] & 0x40) != 0) {
    				 			result = -106;
    				 			break;
    				 		}

    				 		result = 0;
    				 		break;
    		 			}
    		 			if (result != 0)
    		 				break;

    		 			tryCount++;

    		 			if (tryCount < 10) {
							try {
								Thread.sleep(5);
							} catch (InterruptedException ex) {
							}
						}
    		 			else {
    		 				result = -109;
    		 				break;
    		 			}
    		         }
     			}
         		else {
         			Log.e(SerialPrinter.class.getSimpleName(), "writeData() error " + result);
         			return (result);
    			}

    			return result;
     		}
     		else if (result == -104) {
     			if (handle == null) {
     		    	lastError = -2;
     				Log.e(SerialPrinter.class.getSimpleName(), "The device is not open.");
     			}
     			
     			// DLE EOT 4: paper sensor status
     			output = new ByteArrayOutputStream();
     			output.write(0x10);
     			output.write(0x04);
     			output.write(0x04);

     			senddata = output.toByteArray();

     			// The paper-sensor reply is read, but this branch returns rootStatus, which is
     			// -104 here, whatever the step produces.
     			result = handle.write(senddata, senddata.length);
     			if (result == 0) {
     		 		tryCount = 0;

     		 		while (true) {
    		 			byte[] recvdata = new byte[10];

    		 			result = handle.read(recvdata);

    		 			if (result > 0) {
    		         		if ((recvdata[0] & 0x60) != 0) {
    				 			result = -104;
    				 			break;
    				 		}

    				 		result = -104;
    				 		break;
    		 			}
    		 			if (result != 0)
    		 				break;

    		 			tryCount = tryCount + 1;

    		 			if (tryCount < 10) {
							try {
								Thread.sleep(5);
							} catch (InterruptedException ex) {
							}
						}
    		 			else {
    		 				result = -104;
    		        		break;
    		 			}
    		         }
     			} else {
     				Log.e(SerialPrinter.class.getSimpleName(), "writeData() error " + result);
     			}

     			return rootStatus;
     		}

     		if (result == -112) {
     			return (-112);
     		}

     		// Every other outcome of the offline-cause step, including 0, -109 and read or write
     		// errors, returns -108. For example, a reply of 0x00 decodes to 0 but still returns
     		// -108.
     		return (-108);
     	}

 		return (result);
	}

	public BaudRate baudRate;
	public DataBits dataBits;
	public StopBits settings2;
	public FlowControl flowControl;
	public Port statusThread;
	public ParityBit connection;

	/**
	 * Non-null only between a successful open and the next close. While it is null, send throws
	 * and checkStatus returns -2.
	 */
	public Device handle = null;
}
