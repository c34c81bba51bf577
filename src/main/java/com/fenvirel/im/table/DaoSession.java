/*
 * Creates one greenDAO session over a single SQLiteDatabase that owns a DAO for each of thirteen
 * entity tables. The constructor copies each DAO's template config from the supplied map and gives
 * the copy its own identity scope of the requested type. It then builds each DAO on that copy,
 * with this session as its owner, and registers it under its entity class. The getters hand out
 * those DAO instances, and clear empties every per-DAO identity scope so later loads read rows
 * again instead of returning cached objects.
 */
package com.fenvirel.im.table;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the template configs; each holds the identity scope that its DAO and
     * clear() share.
     */
    private final DaoConfig contactDaoConfig;
    private final DaoConfig conversationDaoConfig;
    private final DaoConfig friendGroupDaoConfig;
    private final DaoConfig friendRecommendDaoConfig;
    private final DaoConfig slothMsgDaoConfig;
    private final DaoConfig troopDaoConfig;
    private final DaoConfig troopMemberDaoConfig;
    private final DaoConfig settingDaoConfig;
    private final DaoConfig roomSlothMsgDaoConfig;
    private final DaoConfig roomConversationDaoConfig;
    private final DaoConfig blockStrangerDaoConfig;
    private final DaoConfig videoPtpModelDaoConfig;
    private final DaoConfig synchInfoDaoConfig;

    /**
     * One DAO per table, created once in the constructor and returned by the getters for the life
     * of the session.
     */
    private final ContactDao contactDao;
    private final ConversationDao conversationDao;
    private final FriendGroupDao friendGroupDao;
    private final FriendRecommendDao friendRecommendDao;
    private final SlothMsgDao slothMsgDao;
    private final TroopDao troopDao;
    private final TroopMemberDao troopMemberDao;
    private final SettingDao settingDao;
    private final RoomSlothMsgDao roomSlothMsgDao;
    private final RoomConversationDao roomConversationDao;
    private final BlockStrangerDao blockStrangerDao;
    private final VideoPtpModelDao videoPtpModelDao;
    private final SynchInfoDao synchInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Hands the database to AbstractDaoSession, which the registered DAOs and the base class's
        // generic entity methods run against.
        super(db);

        // The map must hold an entry for each of the thirteen DAO classes, because a missing key
        // gives null and the clone call then throws. Cloning puts the identity scope set up below
        // on this session's own copy, so sessions built from the same map don't share cached
        // entities.
        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        // With IdentityScopeType.Session the config gets a cache keyed by primary key, so loading
        // the same row twice yields the same object; with None it gets no scope.
        contactDaoConfig.initIdentityScope(type);

        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);

        friendGroupDaoConfig = daoConfigMap.get(FriendGroupDao.class).clone();
        friendGroupDaoConfig.initIdentityScope(type);

        friendRecommendDaoConfig = daoConfigMap.get(FriendRecommendDao.class).clone();
        friendRecommendDaoConfig.initIdentityScope(type);

        slothMsgDaoConfig = daoConfigMap.get(SlothMsgDao.class).clone();
        slothMsgDaoConfig.initIdentityScope(type);

        troopDaoConfig = daoConfigMap.get(TroopDao.class).clone();
        troopDaoConfig.initIdentityScope(type);

        troopMemberDaoConfig = daoConfigMap.get(TroopMemberDao.class).clone();
        troopMemberDaoConfig.initIdentityScope(type);

        settingDaoConfig = daoConfigMap.get(SettingDao.class).clone();
        settingDaoConfig.initIdentityScope(type);

        roomSlothMsgDaoConfig = daoConfigMap.get(RoomSlothMsgDao.class).clone();
        roomSlothMsgDaoConfig.initIdentityScope(type);

        roomConversationDaoConfig = daoConfigMap.get(RoomConversationDao.class).clone();
        roomConversationDaoConfig.initIdentityScope(type);

        blockStrangerDaoConfig = daoConfigMap.get(BlockStrangerDao.class).clone();
        blockStrangerDaoConfig.initIdentityScope(type);

        videoPtpModelDaoConfig = daoConfigMap.get(VideoPtpModelDao.class).clone();
        videoPtpModelDaoConfig.initIdentityScope(type);

        synchInfoDaoConfig = daoConfigMap.get(SynchInfoDao.class).clone();
        synchInfoDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope, since each DAO takes its config,
        // and the scope inside it, at construction.
        contactDao = new ContactDao(contactDaoConfig, this);
        conversationDao = new ConversationDao(conversationDaoConfig, this);
        friendGroupDao = new FriendGroupDao(friendGroupDaoConfig, this);
        friendRecommendDao = new FriendRecommendDao(friendRecommendDaoConfig, this);
        slothMsgDao = new SlothMsgDao(slothMsgDaoConfig, this);
        troopDao = new TroopDao(troopDaoConfig, this);
        troopMemberDao = new TroopMemberDao(troopMemberDaoConfig, this);
        settingDao = new SettingDao(settingDaoConfig, this);
        roomSlothMsgDao = new RoomSlothMsgDao(roomSlothMsgDaoConfig, this);
        roomConversationDao = new RoomConversationDao(roomConversationDaoConfig, this);
        blockStrangerDao = new BlockStrangerDao(blockStrangerDaoConfig, this);
        videoPtpModelDao = new VideoPtpModelDao(videoPtpModelDaoConfig, this);
        synchInfoDao = new SynchInfoDao(synchInfoDaoConfig, this);

        // Maps each entity class to its DAO so the base session's class-based calls, such as
        // inserting an entity or loading by class and key, find the right DAO.
        registerDao(Contact.class, contactDao);
        registerDao(Conversation.class, conversationDao);
        registerDao(FriendGroup.class, friendGroupDao);
        registerDao(FriendRecommend.class, friendRecommendDao);
        registerDao(SlothMsg.class, slothMsgDao);
        registerDao(Troop.class, troopDao);
        registerDao(TroopMember.class, troopMemberDao);
        registerDao(Setting.class, settingDao);
        registerDao(RoomSlothMsg.class, roomSlothMsgDao);
        registerDao(RoomConversation.class, roomConversationDao);
        registerDao(BlockStranger.class, blockStrangerDao);
        registerDao(VideoPtpModel.class, videoPtpModelDao);
        registerDao(SynchInfo.class, synchInfoDao);
    }
    
    /**
     * Drops cached entities from every DAO's identity scope without touching the database. It
     * relies on each config holding a scope, which is the case when the session was built with a
     * type other than None.
     */
    public void clear() {
        contactDaoConfig.getIdentityScope().clear();
        conversationDaoConfig.getIdentityScope().clear();
        friendGroupDaoConfig.getIdentityScope().clear();
        friendRecommendDaoConfig.getIdentityScope().clear();
        slothMsgDaoConfig.getIdentityScope().clear();
        troopDaoConfig.getIdentityScope().clear();
        troopMemberDaoConfig.getIdentityScope().clear();
        settingDaoConfig.getIdentityScope().clear();
        roomSlothMsgDaoConfig.getIdentityScope().clear();
        roomConversationDaoConfig.getIdentityScope().clear();
        blockStrangerDaoConfig.getIdentityScope().clear();
        videoPtpModelDaoConfig.getIdentityScope().clear();
        synchInfoDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the instance made in the constructor, so all callers of one session
     * share its DAO and identity scope.
     */
    public BlockStrangerDao getBlockStrangerDao() {
        return blockStrangerDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public FriendGroupDao getFriendGroupDao() {
        return friendGroupDao;
    }

    public FriendRecommendDao getFriendRecommendDao() {
        return friendRecommendDao;
    }

    public RoomConversationDao getRoomConversationDao() {
        return roomConversationDao;
    }

    public RoomSlothMsgDao getRoomSlothMsgDao() {
        return roomSlothMsgDao;
    }

    public SettingDao getSettingDao() {
        return settingDao;
    }

    public SlothMsgDao getSlothMsgDao() {
        return slothMsgDao;
    }

    public SynchInfoDao getSynchInfoDao() {
        return synchInfoDao;
    }

    public TroopDao getTroopDao() {
        return troopDao;
    }

    public TroopMemberDao getTroopMemberDao() {
        return troopMemberDao;
    }

    public VideoPtpModelDao getVideoPtpModelDao() {
        return videoPtpModelDao;
    }

}
