package com.fenvovex.edi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * An SFTP server on 127.0.0.1 (Apache MINA SSHD) for the EDI transfer of util.SFTPUtils: a random
 * port, a temporary folder as its root, user and password "edi", and only the
 * algorithms j2ssh 0.2.9 speaks (diffie-hellman-group1-sha1, ssh-rsa, 3des-cbc/blowfish-cbc,
 * hmac-sha1/hmac-md5).
 */
class LocalSftpServer {

    static SshServer start(Path root) throws Exception {
        // The old BouncyCastle (1.38) that iText brings has no EC curves SSHD looks up.
        System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(Files.createTempFile("sftp-host", ".ser"));
        keys.setAlgorithm("RSA");
        sshd.setKeyPairProvider(keys);
        sshd.setKeyExchangeFactories(Collections.singletonList(ServerBuilder.DH2KEX.apply(BuiltinDHFactories.dhg1)));
        sshd.setCipherFactories(Arrays.asList(BuiltinCiphers.tripledescbc, BuiltinCiphers.blowfishcbc));
        sshd.setMacFactories(Arrays.asList(BuiltinMacs.hmacsha1, BuiltinMacs.hmacmd5));
        sshd.setSignatureFactories(Arrays.asList(BuiltinSignatures.rsa));
        sshd.setPasswordAuthenticator((user, password, session) -> "edi".equals(user) && "edi".equals(password));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.start();
        return sshd;
    }
}
