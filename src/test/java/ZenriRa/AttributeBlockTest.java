package ZenriRa;

import static org.junit.jupiter.api.Assertions.*;

import java.security.AlgorithmParameters;
import java.security.spec.MGF1ParameterSpec;
import java.util.Arrays;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import org.junit.jupiter.api.Test;

class AttributeBlockTest {
    private static final String SHA256 = "2.16.840.1.101.3.4.2.1", P_SPECIFIED = "1.2.840.113549.1.1.9";

    private static byte[] jdkOaep(String hash, byte[] label) throws Exception {
        AlgorithmParameters params = AlgorithmParameters.getInstance("OAEP");
        params.init(new OAEPParameterSpec(hash, "MGF1", new MGF1ParameterSpec(hash), new PSource.PSpecified(label)));
        return params.getEncoded();
    }

    private static byte[] encode(AttributeBlock block) {
        DerWriter writer = new DerWriter();
        block.encode(writer);
        return writer.toByteArray();
    }

    @Test
    void readsAndWritesOaepParametersAsTheJdk() throws Exception {
        byte[] jdk = jdkOaep("SHA-256", new byte[] {1, 2, 3});
        AttributeBlock read = new AttributeBlock();
        read.decode(jdk);
        assertEquals(SHA256, read.hashAlgorithm.algId.oid);
        assertEquals(SHA256, read.maskGenAlgorithm.body.algId.oid);
        assertEquals(P_SPECIFIED, read.pSourceAlgorithm.algId.oid);
        assertArrayEquals(jdk, encode(read));

        AttributeBlock built = new AttributeBlock();
        built.hashAlgorithm.algId.oid = SHA256;
        built.hashAlgorithm.parameters = new byte[] {5, 0};
        built.maskGenAlgorithm.body = built.hashAlgorithm;
        built.pSourceAlgorithm.algId.oid = P_SPECIFIED;
        built.pSourceAlgorithm.parameters = new byte[] {4, 3, 1, 2, 3};
        assertArrayEquals(jdk, encode(built));

        // all fields absent: nothing but the empty sequence is written back
        AttributeBlock empty = new AttributeBlock();
        empty.decode(new byte[] {0x30, 0});
        assertArrayEquals(new byte[] {0x30, 0}, encode(empty));
    }

    @Test
    void leavesSha1DefaultsOutAndRejectsBadData() throws Exception {
        AttributeBlock block = new AttributeBlock();
        block.decode(jdkOaep("SHA-1", new byte[0]));
        byte[] ours = encode(block);
        assertEquals(0xA2, ours[2] & 0xFF);
        AlgorithmParameters params = AlgorithmParameters.getInstance("OAEP");
        params.init(ours);
        OAEPParameterSpec spec = params.getParameterSpec(OAEPParameterSpec.class);
        assertEquals("SHA-1", spec.getDigestAlgorithm());
        assertEquals("SHA-1", ((MGF1ParameterSpec) spec.getMGFParameters()).getDigestAlgorithm());

        byte[] truncated = Arrays.copyOf(ours, ours.length - 1);
        assertThrows(S2KException.class, () -> new AttributeBlock().decode(truncated));
        assertThrows(S2KException.class, () -> new AttributeBlock().decode(new byte[] {4, 0}));
    }
}
