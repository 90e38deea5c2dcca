/*
 * Provides the network Api built by ApiFactory from the stored credentials; @Singleton means the
 * factory runs once per component and every repository shares that Api.
 */
package by.telvolin.business.tracker.dagger.module

import by.telvolin.business.tracker.network.Api
import by.telvolin.business.tracker.network.ApiFactory
import by.telvolin.business.tracker.repository.auth.CredentialsRepository

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class ApiModule {
    @Provides
    @Singleton
    fun provideApi(credentialsRepository: CredentialsRepository): Api {
        return ApiFactory(credentialsRepository).api
    }
}
