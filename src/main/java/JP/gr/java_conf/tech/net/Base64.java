/*
 * Encodes bytes as Base64 text: each group of three input bytes becomes four characters from A-Z,
 * a-z, 0-9, + and /, with = padding a short final group.
 */
package JP.gr.java_conf.tech.net;

public class Base64 {
	public Base64(){
	}

	public static byte[] encode(String input_string){
		byte[] byte_array = input_string.getBytes();
        return encode(byte_array, byte_array.length);
	}

	public static byte[] encode(byte[] byte_array, int input_size){
		int temp;
		byte[] work_buffer;
		int i, j, output_size, work_buffer_size;

		//work_buffer_size の計算
		work_buffer_size = (input_size + 2) / 3 * 4;
		work_buffer = new byte[work_buffer_size];

		output_size = 0;
		for(i = 0; i < input_size; i += 3)
		{
			temp = 0;
			int amount_of_available_bits = 0;

			for(j = 0; j < 3; j++)
			{
				byte work;
				if(i + j < input_size)
				{
					amount_of_available_bits += 8;
					work = byte_array[i + j];
				}
				else
				{
					work = 0;
				}
				// Packs up to three bytes into a 24-bit number, zero-filling past the end.
				temp = temp * 256 + (work & 0xff);
			}

			int shift = 18;
			for(j = 0; j < 4; j++)
			{
				byte	work;
				int		index;
				index = (temp >> shift) & 63;
				shift -= 6;
				// Each character uses 6 of the real bits, then = follows; for "Ma", 16 bits give
				// indices 19, 22, 4, so "TWE=".
				if(amount_of_available_bits > 0)
				{
					if(index < 26)
					{
						work = (byte)(index + 'A');
					}
					else if(index < 52)
					{
						work = (byte)(index - 26 + 'a');
					}
					else if(index < 62)
					{
						work = (byte)(index - 52 + '0');
					}
					else if(index == 62)
					{
						work = (byte)'+';
					}
					else if(index == 63)
					{
						work = (byte)'/';
					}
					else
					{
						work = 0;
					}
					amount_of_available_bits -= 6;
				}
				else {
					work = (byte)'=';
				}
				work_buffer[output_size] = work;
				output_size++;
			}
		}
		return work_buffer;
	}
}
