/*
 * Wires the repository layer as component-wide singletons. The chain runs from Application to
 * KeyPairRepo to CryptoRepo to CredentialsRepository, which ApiModule then turns into the Api that
 * the user, chat, track, offer, auth and settings repositories share. Because each method is
 * @Singleton, every consumer in the graph gets the same repository instance for as long as the
 * component lives.
 */
package by.telvolin.business.tracker.dagger.module

import android.app.Application

import by.telvolin.business.tracker.network.Api
import by.telvolin.business.tracker.repository.auth.AuthRepository
import by.telvolin.business.tracker.repository.auth.AuthRepositoryImpl
import by.telvolin.business.tracker.repository.auth.CredentialsRepoImpl
import by.telvolin.business.tracker.repository.auth.CredentialsRepository
import by.telvolin.business.tracker.repository.chat.ChatRepository
import by.telvolin.business.tracker.repository.chat.ChatRepositoryImpl
import by.telvolin.business.tracker.repository.history.TrackRepository
import by.telvolin.business.tracker.repository.history.TrackRepositoryImpl
import by.telvolin.business.tracker.repository.offer.OfferRepository
import by.telvolin.business.tracker.repository.offer.OfferRepositoryImpl
import by.telvolin.business.tracker.repository.settings.SettingsRepository
import by.telvolin.business.tracker.repository.settings.SettingsRepositoryImpl
import by.telvolin.business.tracker.repository.user.UserRepository
import by.telvolin.business.tracker.repository.user.UserRepositoryImpl
import by.telvolin.business.tracker.security.CryptoRepo
import by.telvolin.business.tracker.security.CryptoRepoImpl
import by.telvolin.business.tracker.security.KeyPairRepo
import by.telvolin.business.tracker.security.KeyPairRepoImpl

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class RepoModule {
    @Provides
    @Singleton
    fun provideKeyPairRepo(context: Application): KeyPairRepo {
        return KeyPairRepoImpl(context)
    }

    @Provides
    @Singleton
    fun provideCryptoRepo(keyPairRepo: KeyPairRepo): CryptoRepo {
        return CryptoRepoImpl(keyPairRepo)
    }

    @Provides
    @Singleton
    fun provideCredentialsRepo(cryptoRepo: CryptoRepo, context: Application): CredentialsRepository {
        return CredentialsRepoImpl(cryptoRepo, context)
    }

    @Provides
    @Singleton
    fun provideUserRepo(api: Api, credentialsRepository: CredentialsRepository): UserRepository {
        return UserRepositoryImpl(api, credentialsRepository)
    }

    @Provides
    @Singleton
    fun provideChatRepo(api : Api): ChatRepository {
        return ChatRepositoryImpl(api)
    }

    @Provides
    @Singleton
    fun provideHistoryRepo(api: Api): TrackRepository {
        return TrackRepositoryImpl(api)
    }

    @Provides
    @Singleton
    fun provideOfferRepository(api: Api): OfferRepository {
        return OfferRepositoryImpl(api)
    }

    @Provides
    @Singleton
    fun provideAuthRepository(api: Api): AuthRepository {
        return AuthRepositoryImpl(api)
    }

    @Provides
    @Singleton
    fun provideSettingsRepository(api: Api): SettingsRepository {
        return SettingsRepositoryImpl(api)
    }
}
