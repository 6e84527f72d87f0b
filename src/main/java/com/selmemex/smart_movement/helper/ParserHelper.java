package com.selmemex.smart_movement.helper;

/**
 * Byte helpers for the 20-byte band frames.
 */
public class ParserHelper {

	/**
	 * Each byte read as unsigned, 0 to 255.
	 */
	public static int[] arraysByte2Int(byte[] value) {
		int[] result = new int[value.length];
		for (int i = 0; i < value.length; i++) {
			result[i] = getByteValue(value[i]);
		}
		return result;
	}

	/**
	 * The low 8 bits as an 8-character binary string, for example 5 gives "00000101", so two of
	 * them joined read as one 16-bit value.
	 */
	public static String byteToBinaryString(int value) {
		String binary = Integer.toBinaryString((value & 0xff) | 0x100);
		return binary.substring(1);
	}

	/**
	 * 无符号字节值，例如 -1 返回 255
	 */
	public static int getByteValue(byte value) {
		return value & 0xff;
	}

	/**
	 * 双击模式帧：0x07, 模式（0 目标进度, 1 亮屏）。未知模式返回 null，不发送。
	 */
	public static byte[] getDoubleClickValue(int mode) {
		if (mode != 0 && mode != 1) {
			return null;
		}
		byte[] value = new byte[20];
		value[0] = CommandHelper.CMD_DOUBLE_CLICK;
		value[1] = (byte) mode;
		return value;
	}
}
