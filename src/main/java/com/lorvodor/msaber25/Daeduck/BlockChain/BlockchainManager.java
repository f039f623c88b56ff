/*
 * Keeps this device's blockchain identity and transaction record, talking to an Ethereum-style
 * node over HTTP through web3j. One shared instance loads wallet addresses, an identifier, the
 * last transaction hash and a block number from the MSABER_BC preferences. The request methods
 * fill in missing values from the node and save them back. The data each step needs sets the
 * order: master address, then user account (which also creates the identifier), then a transaction
 * carrying the identifier, then isSearchable until a newer block appears, then the transaction
 * check. While isBCUsed is false, every network and storage step is skipped and the request
 * methods report true.
 */
package com.lorvodor.msaber25.Daeduck.BlockChain;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lorvodor.msaber25.Daeduck.global.URLs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.web3j.protocol.Web3j;
import org.web3j.protocol.admin.Admin;
import org.web3j.protocol.admin.methods.response.NewAccountIdentifier;
import org.web3j.protocol.admin.methods.response.PersonalUnlockAccount;
import org.web3j.protocol.core.methods.request.Transaction;
import org.web3j.protocol.core.methods.response.EthAccounts;
import org.web3j.protocol.core.methods.response.EthBlockNumber;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.protocol.core.methods.response.EthTransaction;
import org.web3j.protocol.http.HttpService;

public class BlockchainManager {

    private static final String TAG = "BlockChain Log";

    /**
     * Node endpoint shared by both the web3 and admin clients.
     */
    private static final String BLOCKCHAIN_URL = URLs.BLOCKCHAINBASE.getValue();
    /**
     * Preferences file holding every value below; reset clears this whole file.
     */
    private static final String BLOCKCHAIN_PREFERNAME = "MSABER_BC";
    /**
     * Used both to create the user account and to unlock the master account before sending.
     */
    private static final String BLOCKCHAIN_PASSPHRASS = "YOUR_BLOCKCHAIN_PASSPHRASE";
    /**
     * Node block height read right after the last successful send; loaded as -1 when none is
     * saved.
     */
    private BigInteger lastBlockNumber;
    /**
     * Seconds to wait, applied only to account creation; the other node calls wait on get() with
     * no limit.
     */
    private static final int Timeout = 30;

    /**
     * Preference keys inside BLOCKCHAIN_PREFERNAME; reset removes them along with the rest of the
     * file.
     */
    private static final String kBlockchainMyWalletAddr = "blockchain_MyWalletAddr";
    private static final String kBlockchainMasterWalletAddr = "blockchain_MasterWalletAddr";
    private static final String kBLOCKCHAIN_LASTBLOCK_NUMBER = "blockchain_lastblock_number";
    private static final String kBlockchainUUID = "blockchain_uuid";
    private static final String kBlockchainTransHash = "blockchain_transhash";
    /**
     * Identifier that is hex-encoded into the transaction data and compared back when the
     * transaction is fetched.
     */
    private String bcUUID;
    private String bcTransHashString;

    private String masterWalletAddress;
    private String userWalletAddress;

    /**
     * One counter shared by all four retry loops; each loop sets it back to 0 when it finally
     * succeeds or gives up.
     */
    private int nRetryCount;

    /**
     * The context from the latest getInstance call; every preferences read and system-service
     * lookup goes through it.
     */
    private Context context;
    /**
     * Both clients are built on demand by connectWeb3Factory and connectAdminFactory.
     */
    private Web3j web3 = null;
    private Admin admin = null;

    /**
     * Static switch checked at the top of nearly every method; when false, the manager does no
     * I/O.
     */
    private static boolean isBCUsed = false;

    /**
     * Every caller gets the same instance, and each call replaces its context, so later calls use
     * the context passed most recently.
     */
    public static BlockchainManager getInstance(Context context) {

        BlockchainManager bcManager =  BlockchainManager.SingleTonHolder.instance;
        bcManager.context = context;

        return bcManager;
    }

    public void loadClientBlockchainInfo() {

        // Restores all saved state. Loading the master address may block on the node when none is
        // saved, so this should not run where blocking matters.
        if(isBCUsed) {

            loadMasterWalletAddress();
            loadUserWalletAddress();
            loadBlockchainUUID();
            loadLastTransactionHash();
            loadLastBlockNumber();
        }

    }

    /**
     * The holder class is initialised on first use, so the single instance is created lazily and
     * once, under the JVM's class-initialisation locking.
     */
    private static class SingleTonHolder {
        private static final BlockchainManager instance = new BlockchainManager();
    }

    private BlockchainManager()
    {
        // Runs before any context is set, so only the fields are cleared, never the preferences.
        reset();
    }

    /*
      마스터 지갑주소 load 와 save
     */
    private void loadMasterWalletAddress() {

        if(isBCUsed == false) return;

        SharedPreferences prefs = context.getSharedPreferences(BLOCKCHAIN_PREFERNAME, Context.MODE_PRIVATE );
        masterWalletAddress = prefs.getString(kBlockchainMasterWalletAddr, "");

        // Nothing saved yet, so ask the node, with retries, and save on success.
        if(masterWalletAddress.isEmpty()) {
            requestMAProcess();
        }

        Log.d(TAG, "마스터 지값 주소 : " + masterWalletAddress);
    }
    private void saveMasterWalletAddress() {

        if(isBCUsed == false) return;

        SharedPreferences.Editor editor = context.getSharedPreferences(BLOCKCHAIN_PREFERNAME, Context.MODE_PRIVATE ).edit();
        editor.putString(kBlockchainMasterWalletAddr, masterWalletAddress );
        editor.apply();
    }

    /*
       유저 지갑주소 load와 save
    */
    private void loadUserWalletAddress() {

        if(isBCUsed == false) return;

        SharedPreferences prefs = context.getSharedPreferences(BLOCKCHAIN_PREFERNAME, Context.MODE_PRIVATE );
        userWalletAddress = prefs.getString(kBlockchainMyWalletAddr, "");

        Log.d(TAG, "사용자 지값 주소 : " + userWalletAddress);
    }
    private void saveUserWalletAddress() {

        if(isBCUsed == false) return;

        SharedPreferences.Editor editor = context.getSharedPreferences(BLOCKCHAIN_PREFERNAME, Context.MODE_PRIVATE ).edit();
        editor.putString(kBlockchainMyWalletAddr, userWalletAddress );
        editor.apply();
    }

    /*
     마지막 블록 넘버 로딩 하고 저장함.
    */
    private void loadLastBlockNumber() {

        if(isBCUsed == false) return;

        SharedPreferences prefs = context.getSharedPreferences(BLOCKCHAIN_PREFERNAME, Context.MODE_PRIVATE );

        // A missing value becomes -1, so isSearchable then reports true for any block number of 0
        // or more.
        lastBlockNumber = new BigInteger(prefs.getString(kBLOCKCHAIN_LASTBLOCK_NUMBER, "-1"));

        Log.d(TAG,  "LastBlockNumber : " + lastBlockNumber.toString());
    }
    private void saveLastBlockNumber() {

        if(isBCUsed == false) return;

        SharedPreferences.Editor editor = context.getSharedPreferences(BLOCKCHAIN_PREFERNAME, Context.MODE_PRIVATE ).edit();
        editor.putString(kBLOCKCHAIN_LASTBLOCK_NUMBER, lastBlockNumber.toString());
        editor.apply();

    }

    /*
        유저의 블록체인 UUID 만드는 곳
     */
    private void makeUserBlockChainUUID() {

        if(isBCUsed == false) return;

        // The identifier is built only once; an existing value, loaded or made earlier, is kept.
        if(bcUUID == null || bcUUID.isEmpty()) {

            TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            SharedPreferences prefs = context.getSharedPreferences("MSABER", Context.MODE_PRIVATE );

            // Device ID comes from the app's "MSABER" preferences first, then the telephony
            // service, then 15 characters of a random UUID string.
            String deviceID = prefs.getString("pref_device_deviceID", "");
            if(deviceID == null || deviceID.isEmpty()) {
                deviceID = mgr.getDeviceId();

                if(deviceID == null || deviceID.isEmpty()) {
                    deviceID = UUID.randomUUID().toString().substring(0, 15);
                }
            }

            String phoneNumber = prefs.getString("pref_device_phoneNumber", "");
            if(phoneNumber == null || phoneNumber.isEmpty()) {
                phoneNumber = mgr.getLine1Number();

                if(phoneNumber == null || phoneNumber.isEmpty()) {
                    // Like the device ID, an unavailable number falls back to random UUID text,
                    // here its first 11 characters.
                    phoneNumber = UUID.randomUUID().toString().substring(0, 11);
                }
            }

            // A random 10-character suffix keeps each identifier distinct even for the same
            // device; with the fallbacks, for example, 15 + 11 + 10 gives 36 characters.
            bcUUID = deviceID + phoneNumber + UUID.randomUUID().toString().substring(0, 10);

            saveBlockchainUUID();
        }

    }
    private void loadBlockchainUUID() {

        if(isBCUsed == false) return;

        SharedPreferences prefs = context.getSharedPreferences(BLOCKCHAIN_PREFERNAME, Context.MODE_PRIVATE );
        bcUUID = prefs.getString(kBlockchainUUID, "");
    }
    private void saveBlockchainUUID() {

        if(isBCUsed == false) return;

        SharedPreferences.Editor editor = context.getSharedPreferences(BLOCKCHAIN_PREFERNAME, Context.MODE_PRIVATE ).edit();
        editor.putString(kBlockchainUUID, bcUUID );
        editor.apply();
    }

    /*
       유저 지갑에 데이터를 추가했을 때나 불러왔을 때 검색을 위하여 검색에 필요한 TransactionHash 데이터
     */
    private void loadLastTransactionHash() {

        if(isBCUsed == false) return;

        SharedPreferences prefs = context.getSharedPreferences(BLOCKCHAIN_PREFERNAME, Context.MODE_PRIVATE );
        bcTransHashString = prefs.getString(kBlockchainTransHash, "");

    }
    private void saveLastTransactionHash() {

        if(isBCUsed == false) return;

        SharedPreferences.Editor editor = context.getSharedPreferences(BLOCKCHAIN_PREFERNAME, Context.MODE_PRIVATE ).edit();
        editor.putString(kBlockchainTransHash, bcTransHashString );
        editor.apply();

        // blockchain 로그용
        writeLog(bcTransHashString);
    }

    /*
      Blockchain 관련 데이터 모두 삭제하는 기능
     */
    public void reset()
    {
        if(isBCUsed == false) return;

        // Clears the in-memory copies; the stored ones are removed below only if a context is
        // available.
        lastBlockNumber = null;

        nRetryCount = 0;

        bcUUID = null;
        bcTransHashString = null;
        masterWalletAddress = null;
        userWalletAddress = null;

        if(context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(BLOCKCHAIN_PREFERNAME, Context.MODE_PRIVATE).edit();
            editor.remove(kBlockchainUUID);
            editor.remove(kBlockchainTransHash);
            editor.remove(kBlockchainMyWalletAddr);
            editor.remove(kBlockchainMasterWalletAddr);
            // clear() empties the whole MSABER_BC file, including the last block number, which has
            // no removal of its own.
            editor.clear();
            editor.apply();
        }
    }


    /*
        마스터 주소 요청하는 프로세스
     */
    private boolean requestMAProcess() {

        if( isBCUsed == false) return true;

        // Retry trace: the first failure raises the counter 0→1 and recurses, and so on up to 3; a
        // fourth failed attempt logs, resets to 0 and returns false, so there are at most four
        // attempts.
        if( requestMasterAddress() == false ) {

            if(nRetryCount < 3) {

                nRetryCount++;
                requestMAProcess();
                return false;
            }
            else
            {
                Log.d(TAG, " : " + "Master 주소록 조회 실패");
                nRetryCount = 0;
                return false;
            }
        }
        else
        {
            Log.d(TAG, " : " + "Master 주소록 조회 성공");
            nRetryCount = 0;
            return true;
        }

    }
    public boolean requestMasterAddress() {

        if( isBCUsed == false) return true;

        // An address already in memory is returned without contacting the node.
        if(masterWalletAddress != null && !masterWalletAddress.isEmpty()) {
            Log.d(TAG,  "마스터 지값 주소가 이미 있어요. : " + masterWalletAddress);
            return true;
        }

        // Builds a fresh web3 client on every call, unlike the other methods, which build one only
        // when none exists.
        connectWeb3Factory();

        try {

            EthAccounts accounts = web3.ethAccounts()
                    .sendAsync()
                    .get();

            if (!accounts.hasError()) {

                // Takes the first account the node lists as the master wallet.
                masterWalletAddress = accounts.getAccounts().get(0);
                Log.d(TAG,  "마스터 지값 주소 : " + masterWalletAddress);

                // Saved only when the node returned a non-empty address; otherwise this falls
                // through to return false.
                if(masterWalletAddress != null && !masterWalletAddress.isEmpty()
                        && !masterWalletAddress.equals("")) {

                    saveMasterWalletAddress();
                    return true;
                }

            } else {

                Log.d(TAG, "마스터 지값 조회 오류  : " + accounts.getError().getMessage());
            }


        } catch (ExecutionException e) {
            e.printStackTrace();

            Log.d(TAG,  "마스터 지값 조회 오류 : " + e.getLocalizedMessage());
        } catch (InterruptedException e) {
            e.printStackTrace();

            Log.d(TAG,  "마스터 지값 조회 오류  : " + e.getLocalizedMessage());
        }

        return false;
    }

    /*
        유저 주소 요청하는 프로세스
     */
    public boolean requestUserBCAddressProcess() {

        if( isBCUsed == false) return true;

        // Same four-attempt retry pattern as requestMAProcess, sharing nRetryCount.
        if( createAccount() == false ) {

            if(nRetryCount < 3) {

                nRetryCount++;
                requestUserBCAddressProcess();
                return false;
            }
            else
            {
                Log.d(TAG, " : " + "사용자 주소록 생성 실패");
                nRetryCount = 0;
                return false;
            }
        }
        else
        {
            Log.d(TAG, " : " + "사용자 주소록 생성 성공");
            nRetryCount = 0;
            return true;
        }
    }
    private boolean createAccount() {

        if( isBCUsed == false) return true;

        boolean result = false;

        // 현재 스레드가 메인 스레드인지 확인한다.
        Thread chkThread = Thread.currentThread();

        // Only logs when running on the main thread; the blocking call below still proceeds.
        if(Looper.getMainLooper().getThread() == chkThread){
            Log.i("Block", "메인 스레드인데...");
        }

        if(userWalletAddress != null && !userWalletAddress.isEmpty()) {
            Log.d(TAG,  "사용자 체인 주소록가 이미 있요. : " + userWalletAddress);
            return  true;
        }

        if(admin == null) connectAdminFactory();

        try {

            // Asks the node to create a new account locked with the passphrase, waiting at most
            // Timeout (30) seconds.
            NewAccountIdentifier accountInfo = admin.personalNewAccount(BLOCKCHAIN_PASSPHRASS).sendAsync().get(Timeout, TimeUnit.SECONDS);

            if(accountInfo != null && accountInfo.hasError() == false) {

                userWalletAddress = accountInfo.getAccountId();

                if(userWalletAddress != null && !userWalletAddress.isEmpty() ) {

                    result = true;
                    Log.d(TAG,  "사용자 체인 주소록 생성 : " + userWalletAddress);
                    saveUserWalletAddress();

                    // The identifier is created only after a user address is saved, so
                    // sendTransaction has both.
                    makeUserBlockChainUUID();
                }

            } else {
                Log.d(TAG,  "createAccount error : " + accountInfo.getError().getMessage());
            }

        } catch (InterruptedException e) {
            e.printStackTrace();

            Log.d(TAG,  "createAccount error : " + e.getMessage());

        } catch (ExecutionException e) {
            e.printStackTrace();

            Log.d(TAG,  "createAccount error : " + e.getMessage());

        } catch (TimeoutException e) {
            e.printStackTrace();

            Log.d(TAG,  "TimeoutException createAccount error : " + e.getMessage());
        }

        return result;
    }

    /*
        트랜잭션 추가 프로세스
     */
    public boolean commitTranscationProcess() {

        if( isBCUsed == false) return true;

        // Same four-attempt retry pattern, wrapping sendTransaction.
        if( sendTransaction() == false ) {

            if(nRetryCount < 3) {

                nRetryCount++;
                commitTranscationProcess();
                return false;
            }
            else
            {
                Log.d(TAG, " : " + "트랜젝션 추가 실패");
                nRetryCount = 0;
                return false;
            }
        }
        else
        {
            Log.d(TAG, " : " + "트랜젝션 추가 성공");
            nRetryCount = 0;
            return true;
        }
    }
    /* Custom Log 작성용 */
    void writeLog(String data) {

        if( isBCUsed == false) return;

        BufferedWriter bufferedWriter = null;

        // The log goes to block.log.txt under the app's directory on external storage, appended
        // one entry per line.
        String fileName = "block.log.txt";
        String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dirName = "/Android/data/com.lorvodor.msaber25.Daeduck/files/";
        String filePath = sdCard + dirName + fileName;
        File file = new File(filePath);

        // A missing file is only created on this call, so that entry is not written; entries are
        // appended once the file exists, and write errors are ignored.
        if(!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                bufferedWriter = new BufferedWriter(new FileWriter(filePath, true));

                bufferedWriter.write(data);
                bufferedWriter.write("\n");
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (IOException e) {
            }
        }
    }
    private boolean sendTransaction() {

        if( isBCUsed == false) return true;

        // 현재 스레드가 메인 스레드인지 확인한다.
        Thread chkThread = Thread.currentThread();

        if(Looper.getMainLooper().getThread() == chkThread){
            Log.i("Block", "메인 스레드인데...");
        }

        boolean result = false;

        if(admin == null) connectAdminFactory();
        try {

            Log.i(TAG, "sendTransaction] masterWalletAddress : " + masterWalletAddress + " | userWalletAddress : " + userWalletAddress + " | bcUUID : " + bcUUID);

            // The master account must be unlocked with the passphrase before the node will send
            // from it.
            PersonalUnlockAccount personalUnlockAccount =

            admin.personalUnlockAccount(masterWalletAddress, BLOCKCHAIN_PASSPHRASS).sendAsync().get();

            if(personalUnlockAccount.hasError() == false) {

               // Builds a transaction from master to user carrying the hex-encoded identifier as
               // data; nonce, gas price, gas limit and value are passed as null.
               Transaction transaction = Transaction.createFunctionCallTransaction(
                        masterWalletAddress,
                        null,
                        null,
                        null,
                        userWalletAddress,
                        null,
                        toHex(bcUUID));

               if(transaction != null) {

                   if(web3 == null) connectWeb3Factory();

                   try {

                       Log.i("블록체인 널 체크", "web3 : " + web3);
                       EthSendTransaction response = web3.ethSendTransaction(transaction).sendAsync().get();

                       if(response != null && response.hasError() == false) {
                           result = true;

                           // On success the hash is saved first, for later lookup, then the node's
                           // current block number is saved as the baseline for isSearchable.
                           bcTransHashString = response.getTransactionHash();
                           saveLastTransactionHash();

                           EthBlockNumber ethBlockNumber = web3.ethBlockNumber().sendAsync().get();
                           lastBlockNumber = ethBlockNumber.getBlockNumber();
                           saveLastBlockNumber();

                           Log.i(TAG, "sendTransaction] bcTransHashString : " + bcTransHashString + " | lastBlockNumber : " + lastBlockNumber);
                       }
                       else
                       {
                           Log.d(TAG, "sendTransaction Error 1: " + response.getError().getMessage());
                       }


                   } catch (InterruptedException e) {
                       e.printStackTrace();

                       Log.d(TAG, "sendTransaction Error 2: " + e.getLocalizedMessage());

                   } catch (ExecutionException e) {
                       e.printStackTrace();

                       Log.d(TAG, "sendTransaction Error  3: " + e.getLocalizedMessage());
                   }

               }
               else {
                   Log.e("mSaber 블록체인 에러", "sendTransaction] Transaction.createFunctionCallTransaction return 널...... ");
               }

            } else {
                Log.d(TAG, "sendTransaction error 4: " + personalUnlockAccount.getError().getMessage());
            }

        } catch (InterruptedException e) {
            e.printStackTrace();

            Log.d(TAG, "sendTransaction Error  5: " + e.getLocalizedMessage());
        } catch (ExecutionException e) {
            e.printStackTrace();

            Log.d(TAG, "sendTransaction Error  6: " + e.getLocalizedMessage());
        }

        return result;

    }
    /*
       데이터 검색이 가능한 블록인지 체크하는 메소드
    */
    public boolean isSearchable() {

        // Before the comparison, lastBlockNumber must already be set by loading or sending.
        if( isBCUsed == false) return true;

        if(web3 == null) connectWeb3Factory();

        try {

            EthBlockNumber response = web3.ethBlockNumber().sendAsync().get();
            BigInteger newBlockNumber = response.getBlockNumber();

            Log.i(TAG, "isSearchable] lastBlockNumber : " + lastBlockNumber.toString() + " / newBlockNumber : " + newBlockNumber.toString());

            // compareTo returns -1 only when lastBlockNumber is smaller: with 100 saved, block 101
            // gives true and block 100 gives false.
            if ( lastBlockNumber.compareTo(newBlockNumber) == -1) {
                Log.d(TAG, "이제 블록 체인 검색이 가능해 ...");
                return true;
            }
        } catch (ExecutionException e) {
            Log.e(TAG, "isSearchable: ExecutionException] : " + e.toString());
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG, "isSearchable: InterruptedException] : " + e.toString());
        }

        Log.d(TAG, "아직 블록 체인 검색이 가능하지 않아....");
        return false;
    }

    /*
      사용자의 마지막 트랜젝션 체크하는 부분
     */
    public boolean searchUserLastTransaction() {

        if( isBCUsed == false) return true;

        // Looks up the saved transaction and checks that it carries this device's identifier, with
        // retries.
        return searchBlock();
    }
    private boolean searchBlock() {

        if( isBCUsed == false) return true;

        // Same four-attempt retry pattern, wrapping getLastTransaction.
        if( getLastTransaction() == false ) {

            if(nRetryCount < 3) {

                nRetryCount++;
                searchBlock();
                return false;
            }
            else
            {
                Log.d(TAG, " : " + "트랜젝션 조회 실패");
                nRetryCount = 0;
                return false;
            }
        }
        else
        {
            Log.d(TAG, " : " + "트랜젝션 조회 성공");
            nRetryCount = 0;
            return true;
        }
    }
    private boolean getLastTransaction() {

        if( isBCUsed == false) return true;

        if(web3 == null) connectWeb3Factory();

        try {

            Log.i(TAG, "\n\n\n\ngetLastTransaction] bcTransHashString : " + bcTransHashString);

            // Fetches the transaction by the hash sendTransaction saved.
            EthTransaction ethTransaction = web3.ethGetTransactionByHash(bcTransHashString)
                    .sendAsync()
                    .get();

            if(ethTransaction != null && ethTransaction.hasError() == false) {
                ethTransaction.getTransaction().get().getBlockHash();
                ethTransaction.getTransaction().get().getBlockNumber();
                String oldTransactionHash = ethTransaction.getTransaction().get().getHash();
                String oldBcUUID = ethTransaction.getTransaction().get().getInput();

                Log.d(TAG, "oldTransactionHash : " + oldTransactionHash);
                Log.d(TAG, "bcUUID : " + bcUUID);
                Log.d(TAG, "oldBcUUID : " + oldBcUUID);


                // The node returns input with a "0x" prefix, and toHex has none, so the prefix is
                // added before comparing.
                if(("0x" + toHex(bcUUID)).equals(oldBcUUID)) {
                    Log.i(TAG, "getLastTransaction] 성공\n\n\n\n" );
                    return true;
                }
            } else {
                Log.d(TAG, "blockInfo error : " + ethTransaction.getError().getMessage() + "\n\n\n\n");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();

            Log.d(TAG, "getLastTransaction] InterruptedException : " + e.getMessage() + "\n\n\n\n");

        } catch (ExecutionException e) {

            Log.d(TAG, "getLastTransaction] ExecutionException : " + e.getMessage() + "\n\n\n\n");
            e.printStackTrace();
        }

        return false;
    }

    private void connectWeb3Factory() {

        if( isBCUsed == false) return;

        // Builds a web3j client over HTTP to the node endpoint; it is stored in the shared field
        // for later calls.
        web3 = Web3j.build(new HttpService(BLOCKCHAIN_URL));

        if(web3 == null) {
            Log.i("블록체인 널 체크", "connectWeb3Factory web3 : " + web3);
        }
    }
    private void closeWeb3Factory()
    {

    }

    private void connectAdminFactory() {

        if( isBCUsed == false) return;

        // Admin client for personal_* calls such as creating and unlocking accounts.
        admin = Admin.build(new HttpService(BLOCKCHAIN_URL));
        if(admin == null) {
            Log.i("블록체인 널 체크", "connectAdminFactory admin : " + admin);
        }
    }
    private void closeAdminFactory()
    {

    }

    private static String toHex(String arg)
    {
        // Reads the bytes as one positive number and prints it in lowercase hex, e.g. "AB" → bytes
        // 0x41 0x42 → "4142"; leading zero digits are dropped, so a first byte below 0x10 would
        // give an odd length.
        return String.format("%x", new BigInteger(1, arg.getBytes()));
    }


}
