/*
 * Provides one process-wide Room database that caches push message entities. getInstance builds it
 * on first call, using double-checked locking, and returns the same object after that. msgDao
 * gives the access object for those rows.
 */
package com.transsion.mpush.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.tn.lib.logger.Logger
import com.transsion.mpush.bean.PushMsgBean

/**
 * 消息内容缓存数据
 */
@Database(entities = [PushMsgBean::class], version = 1)
abstract class PushMsgDatabase : RoomDatabase() {
    abstract fun msgDao(): MsgDao

    companion object {
        const val DATABASE_NAME = "mpush-lib-local"

        /**
         * Volatile so that a thread reading outside the lock sees an instance another thread has
         * fully built.
         */
        @Volatile
        private var instance: PushMsgDatabase? = null

        fun getInstance(context: Context): PushMsgDatabase {
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        /**
         * Uses the application context so the database does not hold on to an activity. Queries
         * are allowed on the main thread. A version change with no migration drops and recreates
         * the tables, which loses the cached messages.
         */
        private fun buildDatabase(context: Context): PushMsgDatabase {
            return Room.databaseBuilder(
                context.applicationContext,
                PushMsgDatabase::class.java, DATABASE_NAME
            )
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .addCallback(object : Callback() {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                        // Runs only when the database file is first created, not on later opens.
                        Logger.d("database","onCreate db_name is=${db.path}")
                    }
                })
                .build()
        }
    }
}
